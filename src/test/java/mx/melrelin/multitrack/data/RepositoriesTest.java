/*
 * These tests cover the data layer over a real SQLite database. A fresh install holds the eight
 * carriers in the order getAll returns them. A database hand-built at version 1 with four of those
 * carriers is upgraded to hold all eight, with no duplicates. PackageRepository and
 * RecordRepository are checked for create, update, delete and their lookups. The helpers flatten
 * carriers into "name color country" strings, collect package ids, and build records that are not
 * stored.
 */
package mx.melrelin.multitrack.data;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mx.melrelin.multitrack.AppTestCase;
import mx.melrelin.multitrack.data.model.Company;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Companies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RepositoriesTest extends AppTestCase {

    /** The carriers of a fresh install, as CompanyRepository.getAll() lists them (newest first). */
    private static final List<String> CARRIERS = Arrays.asList(
            "Estafeta #e23a2d México", "UPS #2c0000 World", "RedPack #004b8d México", "FedEx #754aa5 México",
            "SENDA Express #590033 México", "Correos de México #d40d8e México", "Correos Chile #e23a2d Chile",
            "DHL #ffcc00 World");

    @Test
    public void freshDatabaseHoldsTheEightCarriers() {
        assertEquals(CARRIERS, carriers());
    }

    @Test
    public void upgradeFromVersionOneAddsTheMissingCarriers() throws Exception {
        // The test writes a version 1 database under this name before any repository opens it.
        // When carriers() later gets the helper, it finds this file and runs the upgrade.
        SQLiteDatabase old = context.openOrCreateDatabase("multitrack.db", 0, null);
        AndroidConnectionSource source = new AndroidConnectionSource(old);
        // All four tables are created empty, so that only the Company rows below count as old
        // data.
        for (Class<?> table : new Class<?>[]{Package.class, Record.class,
                mx.melrelin.multitrack.data.model.List.class, Company.class}) {
            TableUtils.createTable(source, table);
        }
        Dao<Company, Integer> companies = DaoManager.createDao(source, Company.class);
        // Indexes 5, 0, 3 and 2 seed four of the eight carriers. For example, "Correos de México
        // #d40d8e México" splits on " #" into the name "Correos de México" and "d40d8e México",
        // which then splits on the space into the color "#d40d8e" and the country "México".
        for (String carrier : Arrays.asList(CARRIERS.get(5), CARRIERS.get(0), CARRIERS.get(3), CARRIERS.get(2))) {
            String[] nameAndRest = carrier.split(" #");
            String[] colorAndCountry = nameAndRest[1].split(" ");
            Company company = new Company();
            company.setName(nameAndRest[0]);
            company.setColor("#" + colorAndCountry[0]);
            company.setCountry(colorAndCountry[1]);
            companies.create(company);
        }
        // Marking the file as version 1 is what makes the helper treat it as old and upgrade it.
        old.setVersion(1);
        old.close();
        // The cached DAOs are dropped because they are bound to the connection source of the
        // database that was just closed.
        DaoManager.clearCache();

        List<String> upgraded = carriers();
        // Both lists are sorted because rows added by the upgrade come in a different order than
        // on a fresh install. Equal sorted lists of eight also prove that none of the four seeded
        // carriers was inserted twice.
        upgraded.sort(null);
        List<String> fresh = new ArrayList<>(CARRIERS);
        fresh.sort(null);
        assertEquals(fresh, upgraded);
    }

    @Test
    public void packageRepositoryStoresAndQueriesParcels() {
        PackageRepository packages = new PackageRepository(context);
        Package first = parcel(Companies.DHL, "111", false);
        Package second = parcel(Companies.UPS, "222", true);
        second.setDelivered(true);
        // update returns the number of rows changed, so 1 means the delivered flag was written.
        assertEquals(1, packages.update(second));

        // get with a String finds a package by tracking number, and get with an int finds it by
        // id.
        assertEquals(first.getId(), packages.get("111").getId());
        Package read = packages.get(second.getId());
        assertEquals(Companies.UPS, read.getCompany().getName());
        assertTrue(read.isInternational() && read.isDelivered());
        // getAll lists the newest package first, and getNoDeliveredPackages leaves out the
        // delivered UPS parcel.
        assertEquals(Arrays.asList(second.getId(), first.getId()), ids(packages.getAll()));
        assertEquals(Arrays.asList(first.getId()), ids(packages.getNoDeliveredPackages()));

        assertEquals(1, packages.delete(first));
        // After the delete, looking up the tracking number gives null instead of throwing.
        assertNull(packages.get("111"));
        assertEquals(1, packages.getAll().size());
    }

    @Test
    public void recordRepositoryFindsRecordsByContentAndPackage() {
        RecordRepository records = new RecordRepository(context);
        Package parcel = parcel(Companies.DHL, "111", false);
        Package other = parcel(Companies.DHL, "222", false);
        Record older = record(parcel, "Recibido", "CDMX", 1000L);
        Record newer = record(parcel, "Entregado", "PUEBLA", 2000L);
        records.create(older);
        records.create(newer);

        // A record is found by event, state and package, and the date is ignored: 5000 ms still
        // matches the record stored with 1000 ms, while a different state or a different package
        // finds nothing.
        assertNotNull(records.get(record(parcel, "Recibido", "CDMX", 5000L)));
        assertNull(records.get(record(parcel, "Recibido", "PUEBLA", 1000L)));
        assertNull(records.get(record(other, "Recibido", "CDMX", 1000L)));
        assertTrue(records.hasRecords(parcel.getId()));
        assertFalse(records.hasRecords(other.getId()));
        List<Record> byPackage = records.getAllByPackage(parcel);
        // Records come back newest date first, so the record at 2000 ms comes before the one at
        // 1000 ms.
        assertEquals("Entregado", byPackage.get(0).getEvent());
        assertEquals("Recibido", byPackage.get(1).getEvent());

        // The new flag survives a round trip through update and get.
        older.setNewRecord(true);
        assertEquals(1, records.update(older));
        assertTrue(records.get(older).isNewRecord());
        assertEquals(1, records.delete(newer));
        assertEquals(1, records.getAllByPackage(parcel).size());
    }

    private List<String> carriers() {
        List<String> carriers = new ArrayList<>();
        for (Company company : new CompanyRepository(context).getAll()) {
            carriers.add(company.getName() + " " + company.getColor() + " " + company.getCountry());
        }
        return carriers;
    }

    private static List<Integer> ids(List<Package> packages) {
        List<Integer> ids = new ArrayList<>();
        for (Package p : packages) {
            ids.add(p.getId());
        }
        return ids;
    }

    /**
     * These records are not stored. The test saves some of them and uses others only as lookup
     * probes.
     */
    private static Record record(Package parcel, String event, String state, long date) {
        Record record = new Record();
        record.setPack(parcel);
        record.setEvent(event);
        record.setState(state);
        record.setDate(new Date(date));
        return record;
    }
}
