package mx.melrelin.multitrack;

import android.content.Context;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import carriers.CarrierSites;
import mx.melrelin.multitrack.data.CompanyRepository;
import mx.melrelin.multitrack.data.DBHelper;
import mx.melrelin.multitrack.data.PackageRepository;
import mx.melrelin.multitrack.data.model.Company;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.util.Dates;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric with the carriers' stand-in running, a fresh database per test, and
 * AsyncTasks run in place until the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startCarrierSites() throws Exception {
        CarrierSites.start();
    }

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Robolectric gives each test a new data folder; OpenHelperManager would keep the old helper. */
    @After
    public void closeDatabase() {
        OpenHelperManager.getHelper(context, DBHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a parcel named as its number, as MainActivity does, added in stubs/shipments.txt's year. */
    protected Package parcel(String carrier, String number, boolean international) {
        Package parcel = new Package();
        for (Company company : new CompanyRepository(context).getAll()) {
            if (company.getName().equals(carrier)) {
                parcel.setCompany(company);
            }
        }
        parcel.setName(number);
        parcel.setTrackNumber(number);
        parcel.setInternational(international);
        parcel.setAddedIn(Dates.parseStringToDate("yyyy-MM-dd", "2026-04-01"));
        new PackageRepository(context).create(parcel);
        return parcel;
    }
}
