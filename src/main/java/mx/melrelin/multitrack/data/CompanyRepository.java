/*
 * Gives access to Company rows: the constructor gets a DBHelper from DatabaseManager and keeps its
 * company DAO, which create and getAll then use. SQL failures are printed rather than thrown, and
 * they turn into a result of 0 or null.
 */
package mx.melrelin.multitrack.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import mx.melrelin.multitrack.data.model.Company;

public class CompanyRepository {
    private DatabaseManager dbManager;
    private DBHelper db;
    private Dao<Company, Integer> companyDao;

    public CompanyRepository(Context context) {
        try {
            dbManager   = new DatabaseManager();
            db          = dbManager.getHelper(context);
            companyDao  = db.getCompanyDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the row count from Dao.create, not a generated id, and stays 0 if the insert throws.
     */
    public int create(Company company) {
        int id = 0;
        try {
            id = companyDao.create(company);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Obtiene todos los registros de la tabla Company
     * @return List<Company>
     */
    public List<Company> getAll() {
        // Stays null, and is returned as null, if the query throws.
        List<Company> paqueterias = null;
        try {
            paqueterias = companyDao.queryForAll();
            // Reverses the list in place, so callers get the rows in the opposite of the order the
            // query returned them.
            Collections.reverse(paqueterias);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return paqueterias;
    }

}
