package mx.melrelin.multitrack.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;

/**
 * Esta clase funciona como repositorio entre los registros y la base de datos.
 */
public class RecordRepository {

    /**
     * dbManager and recordDao are package-visible; after a failed constructor recordDao stays
     * null.
     */
    DatabaseManager dbManager;
    private DBHelper db;
    Dao<Record, Integer> recordDao;

    /**
     * Constructor de repositorio, crea la instancia de la clase DatabaseManager
     * @param context El contexto de la aplicación
     */
    public RecordRepository(Context context) {
        try{
            dbManager   = new DatabaseManager();
            db          = dbManager.getHelper(context);
            recordDao   = db.getRecordDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crea el registro en la DB
     * @param registro El registro que se creará
     * @return número de filas creadas
     */
    public int create(Record registro) {
        int id = 0;
        try {
            id = recordDao.create(registro);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Actualización del registro en la DB
     * @param registro El registro que se actualizará
     * @return número de filas actualizadas
     */
    public int update(Record registro) {
        int id = 0;
        try {
            id = recordDao.update(registro);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Borra el registro de la DB
     * @param registro El registro que se borrará
     * @return número de filas borradas
     */
    public int delete(Record registro) {
        int id = 0;
        try {
            id = recordDao.delete(registro);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Obtiene todos los registros de la DB
     * @return List<Record>
     */
    public List<Record> getAll(){
        List<Record> registros = null;
        try{
            registros = recordDao.queryForAll();
            Collections.reverse(registros);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return registros;
    }

    /**
     * Obtiene todos los registros de un paquete
     * @param p El paquete buscado
     * @return List<Record>
     */
    public List<Record> getAllByPackage(Package p) {
        List<Record> records = null;
        try{
            QueryBuilder<Record, Integer> qb = recordDao.queryBuilder();
            // Matching on the Package object compares its id against the foreign column, so p
            // needs its id set.
            qb.where().eq("package", p);
            // false sorts by date newest first; this list is not reversed, unlike getAll.
            qb.orderBy("date", false);
            records = recordDao.query(qb.prepare());
        }catch(SQLException e){
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Obtiene el registro de la DB, en caso de que él no exista, regresará NULL
     * @param r el registro a buscar
     * @return Record
     */
    public Record get(Record r){
        Record rec = null;
        try {
            QueryBuilder<Record, Integer> qb = recordDao.queryBuilder();
            // Records are matched by event, state and package rather than by id, so a stored
            // record with the same content is found even if r has no id. r must not be null.
            qb.where().eq("event", r.getEvent()).and().eq("state", r.getState()).and().eq("package", r.getPack());
            PreparedQuery<Record> pq = qb.prepare();

            // First match only if several rows share the triple; null when none match or the query
            // fails.
            rec = recordDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rec;
    }

    /**
     * Verifica si existen registros del paquete.
     * @param id_package
     * @return boolean Si existen registros, 'true'
     */
    public boolean hasRecords(int id_package) {
        try {
            QueryBuilder<Record, Integer> qb = recordDao.queryBuilder();
            // Counts rows instead of loading them; here the package is compared by its int id
            // directly.
            qb.setCountOf(true).where().eq("package", id_package);
            if (recordDao.countOf(qb.prepare()) > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Also reached after a SQLException, so a query failure reads as having no records.
        return false;
    }
}
