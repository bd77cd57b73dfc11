package mx.melrelin.multitrack.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import mx.melrelin.multitrack.data.model.Package;

/**
 * Esta clase funciona como repositorio para los Paquetes
 */
public class PackageRepository {

	private DBHelper db;
	private Dao<Package, Integer> packageDao;
    private DatabaseManager dbManager;
	
	/**
	 * Constructor de la clase
	 * @param context
	 */
	public PackageRepository(Context context){
		// On SQLException packageDao stays null, and every method below then throws
		// NullPointerException.
		try {
            dbManager   = new DatabaseManager();
            db          = dbManager.getHelper(context);
            packageDao  = db.getPackageDao();
		} catch (SQLException e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * Crea el paquete y lo guarda en la DB
	 * @param p
	 * @return número de filas creadas
	 */
	public int create(Package p){
		// Receives the affected-row count from create and stays 0 if it throws.
		int id = 0;
		try {
			id = packageDao.create(p);
		} catch (SQLException e) {
            e.printStackTrace();
        }
		return id;
	}

    /**
     * Actualiza el paquete especificado
     * @param p - El paquete a actualizar
     * @return int
     */
	public int update(Package p){
		// 0 means either no row matched p's id or the update threw, and callers cannot tell which.
		int id = 0;
		try {
            id = packageDao.update(p);
		} catch (SQLException e) {
            e.printStackTrace();
		}
		return id;
	}

    /**
     * Borra el paquete de la DB
     * @param p - El package que se borrará
     * @return int
     */
	public int delete(Package p){
		int id = 0;
		try {
			id = packageDao.delete(p);
		} catch (SQLException e) {
            e.printStackTrace();
		}
		return id;
	}

	/**
	 * Obtiene todos los paquetes de la DB.
	 * @return List<Package>
     */
	public List<Package> getAll(){
		// Null, not an empty list, when the query fails; otherwise the query order is reversed in
		// place.
		List<Package> paquetes = null;
		try{
			paquetes = packageDao.queryForAll();
			Collections.reverse(paquetes);
		} catch(SQLException e){
            e.printStackTrace();
		}
        return paquetes;
	}

    /**
     * Obtiene todos los paquetes de la DB que no han sido entregados. El criterio
     * es delivered = 0
     * @return List<Package>
     */
    public List<Package> getNoDeliveredPackages(){
        List<Package> paquetes = null;
        try{
            QueryBuilder<Package, Integer> qb = packageDao.queryBuilder();
            // Column names are plain strings and must match the Package field names. Otherwise the
            // query fails and null is returned.
            qb.setWhere(qb.where().eq("delivered", false));
            paquetes = qb.query();
            Collections.reverse(paquetes);
        } catch(SQLException e){
            e.printStackTrace();
        }
        return paquetes;
    }

    /**
     * Obtiene un paquete por el número de seguimiento
     * @param track_number
     * @return Package
     */
	public Package get(String track_number){
		// Only the first match is returned if several packages share a track number; null when
		// none match or the query fails.
		Package p = null;
		try {
			QueryBuilder<Package, Integer> queryBuilder = packageDao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("track_number", track_number));
			
			PreparedQuery<Package> preparedQuery = queryBuilder.prepare();
			p = packageDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
            e.printStackTrace();
		}
        return p;
	}

    /**
     * Obtiene el paquete por el id en la DB
     * @param id - El ID del paquete
     * @return Package
     */
    public Package get(int id) {
        Package p = null;
        try {
            QueryBuilder<Package, Integer> queryBuilder = packageDao.queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().eq("id", id));

            PreparedQuery<Package> preparedQuery = queryBuilder.prepare();
            p = packageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return p;
    }
}
