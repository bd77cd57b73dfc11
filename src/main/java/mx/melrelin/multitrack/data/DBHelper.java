/*
 * Owns the SQLite schema multitrack.db through ORMLite. onCreate builds four tables and seeds
 * eight Company rows, while onUpgrade only inserts the companies tied to each later schema
 * version. The four DAO getters create their DAO on first use and cache it in a field, so later
 * calls reuse the same object. onCreate and onUpgrade fill the companyDao field through that same
 * getter.
 */
package mx.melrelin.multitrack.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import mx.melrelin.multitrack.data.model.Company;
import mx.melrelin.multitrack.data.model.List;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Companies;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Each DAO field stays null until its getter first runs, then holds the cached instance.
     */
    private Dao<Package, Integer>packageDao = null;
    private Dao<Record, Integer>recordDao = null;
    private Dao<List, Integer>listDao = null;
    private Dao<Company, Integer>companyDao = null;
    private static final String DATABASE_NAME = "multitrack.db";
    /**
     * Raising this number makes the helper call onUpgrade on installs with a lower stored version;
     * onUpgrade's blocks are keyed to the values up to 5.
     */
    private static final int DATABASE_VERSION = 5;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Crea las tablas y registra las paqueterías iniciales
     */

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Package.class);
            TableUtils.createTable(connectionSource, Record.class);
            TableUtils.createTable(connectionSource, List.class);
            TableUtils.createTable(connectionSource, Company.class);

            // CompanyDao
            companyDao = this.getCompanyDao();

            // DHL
            Company dhl = new Company();
            // Each seed row sets a color, a country and a name constant from Companies. The four
            // companies that onUpgrade adds use the same values as here, so fresh and upgraded
            // installs store identical rows for them.
            dhl.setColor("#ffcc00");
            dhl.setCountry("World");
            dhl.setName(Companies.DHL);
            companyDao.create(dhl);

            // CorreosDeChile
            Company correos_chile = new Company();
            correos_chile.setColor("#e23a2d");
            correos_chile.setCountry("Chile");
            correos_chile.setName(Companies.CORREOS_CHILE);
            companyDao.create(correos_chile);

            // CorreosDeMexico
            Company correos_de_mexico = new Company();
            correos_de_mexico.setColor("#d40d8e");
            correos_de_mexico.setCountry("México");
            correos_de_mexico.setName(Companies.CORREOS_DE_MEXICO);
            companyDao.create(correos_de_mexico);

            // SendaExpress
            Company senda_express = new Company();
            senda_express.setColor("#590033");
            senda_express.setCountry("México");
            senda_express.setName(Companies.SENDA_EXPRESS);
            companyDao.create(senda_express);

            // Fedex
            Company fedex = new Company();
            fedex.setColor("#754aa5");
            fedex.setCountry("México");
            fedex.setName(Companies.FEDEX);
            companyDao.create(fedex);

            // Redpack
            Company redpack = new Company();
            redpack.setColor("#004b8d");
            redpack.setCountry("México");
            redpack.setName(Companies.REDPACK);
            companyDao.create(redpack);

            // UPS
            Company ups = new Company();
            ups.setColor("#2c0000");
            ups.setCountry("World");
            ups.setName(Companies.UPS);
            companyDao.create(ups);

            // Estafeta
            Company estafeta = new Company();
            estafeta.setColor("#e23a2d");
            estafeta.setCountry("México");
            estafeta.setName(Companies.ESTAFETA);
            companyDao.create(estafeta);

        } catch (SQLException e) {
            // The failure is rethrown unchecked, so it reaches whoever opened the database.
            // onUpgrade, by contrast, only prints its errors and carries on.
            throw new RuntimeException(e);
        }
    }

    /**
     * Agrega las paqueterías que faltan según la versión anterior de la DB
     * @param db
     * @param connectionSource
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // The blocks are separate ifs, not else-ifs, so every block whose threshold exceeds
        // oldVersion runs, in order. Upgrading from 2 skips Senda Express and adds UPS, Correos de
        // Chile and DHL; upgrading from 4 adds only DHL.
        if (oldVersion < 2) {
            // Each block catches its own SQLException, so a failed insert is printed and later
            // blocks still run. No table is created or altered here, and newVersion is never read.
            try {
                // CompanyDao
                companyDao = this.getCompanyDao();

                // SendaExpress
                Company senda_express = new Company();
                senda_express.setColor("#590033");
                senda_express.setCountry("México");
                senda_express.setName(Companies.SENDA_EXPRESS);
                companyDao.create(senda_express);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 3) {
            try {
                // CompanyDao
                companyDao = this.getCompanyDao();

                // UPS
                Company ups = new Company();
                ups.setColor("#2c0000");
                ups.setCountry("World");
                ups.setName(Companies.UPS);
                companyDao.create(ups);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 4) {
            try {
                // CompanyDao
                companyDao = this.getCompanyDao();

                // CorreosDeChile
                Company correos_chile = new Company();
                correos_chile.setColor("#e23a2d");
                correos_chile.setCountry("Chile");
                correos_chile.setName(Companies.CORREOS_CHILE);
                companyDao.create(correos_chile);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The highest threshold equals DATABASE_VERSION, so an install already at version 5
        // matches no block.
        if (oldVersion < 5) {
            try {
                // CompanyDao
                companyDao = this.getCompanyDao();

                // DHL
                Company dhl = new Company();
                dhl.setColor("#ffcc00");
                dhl.setCountry("World");
                dhl.setName(Companies.DHL);
                companyDao.create(dhl);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Regresa una instancia de la tabla Package, si no ha sido creada la instancia, la crea
     * @return Dao<Package, Integer>
     * @throws SQLException
     */
    public Dao<Package, Integer> getPackageDao() throws SQLException {
        if (packageDao == null){
            // getDao builds the DAO from the Package class mapping. An SQLException from it
            // reaches the caller and leaves the field null, so the next call tries again.
            packageDao = getDao(Package.class);
        }
        return packageDao;
    }

    /**
     * Regresa una instancia de la tabla Record, si no ha sido creada la instancia, la crea
     * @return  Dao<Record, Integer>
     * @throws SQLException
     */
    public Dao<Record, Integer> getRecordDao() throws SQLException {
        if (recordDao == null){
            recordDao = getDao(Record.class);
        }
        return recordDao;
    }

    /**
     * Regresa una instancia de la tabla List, si no ha sido creada la instancia, la crea
     * @return  Dao<List, Integer>
     * @throws SQLException
     */
    public Dao<List, Integer> getListDao() throws SQLException {
        if (listDao == null){
            listDao = getDao(List.class);
        }
        return listDao;
    }

    /**
     * Regresa una instancia de la tabla de la paquetería, si no ha sido creada, la crea
     * @return Dao<Company, Integer>
     * @throws SQLException
     */
    public Dao<Company, Integer> getCompanyDao() throws SQLException{
        if (companyDao == null){
            // onCreate and onUpgrade also go through this getter, so the field may already be set
            // before any repository asks for it.
            companyDao = getDao(Company.class);
        }
        return companyDao;
    }
}
