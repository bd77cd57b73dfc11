/*
 * These tests cover PackageInformationActivity opened the way a tap on MainActivity's first row
 * opens it. Updating from its menu lists the parcel's records newest first with a "Nuevo" mark,
 * then clears the new flags both on the records and on the package. A second update finds nothing.
 * When the carrier site cannot be reached, the error is shown as a toast.
 */
package mx.melrelin.multitrack;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import carriers.CarrierSites;
import mx.melrelin.multitrack.data.PackageRepository;
import mx.melrelin.multitrack.data.RecordRepository;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.data.model.Record;
import mx.melrelin.multitrack.util.Companies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PackageInformationActivityTest extends AppTestCase {

    @Test
    public void updateListsTheParcelsRecordsNewestFirstAndMarksThemSeen() {
        // A single stored parcel guarantees that it is row 0 when open() taps the first row.
        Package parcel = parcel(Companies.FEDEX, "794600000001", false);
        PackageInformationActivity activity = open();
        // Before any update the parcel has no records, so the list is empty.
        assertEquals(0, MainActivityTest.rows(activity).size());

        shadowOf(activity).clickMenuItem(PackageInformationActivity.MENU_UPDATE);
        idle();
        assertEquals("Se encontraron nuevos registros", ShadowToast.getTextOfLatestToast());
        List<String> rows = MainActivityTest.rows(activity);
        assertEquals(2, rows.size());
        // Rows end with "event - state", plus " - Nuevo" for a record seen for the first time; the
        // delivery comes first because it is the newest.
        assertTrue(rows.get(0), rows.get(0).endsWith("Entregado - LEON - Nuevo"));
        assertTrue(rows.get(1), rows.get(1).endsWith("Recogido - QUERETARO - Nuevo"));
        // loadRecords showed the marks and, in the same pass, stored every record and the package
        // as seen.
        for (Record record : new RecordRepository(context).getAllByPackage(parcel)) {
            assertFalse(record.isNewRecord());
        }
        assertFalse(new PackageRepository(context).get(parcel.getId()).isHasNewsRecords());

        shadowOf(activity).clickMenuItem(PackageInformationActivity.MENU_UPDATE);
        idle();
        assertEquals("No se encontraron nuevos registros", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableEstafetaToastsTheServerError() throws Exception {
        parcel(Companies.ESTAFETA, "8055241528464720099999", false);
        PackageInformationActivity activity = open();
        // The sites are restarted in finally because they are started only once per class, so
        // later tests still need them running.
        CarrierSites.stop();
        try {
            shadowOf(activity).clickMenuItem(PackageInformationActivity.MENU_UPDATE);
            idle();
        } finally {
            CarrierSites.start();
        }
        assertEquals("No se pudo conectar con el servidor de la paquetería", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the first parcel of MainActivity's list, as a tap does. */
    private static PackageInformationActivity open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicking position 0 runs onListItemClick, which starts the detail activity with the
        // package id as an extra. The started Intent is captured so the activity can be built with
        // it.
        main.getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PackageInformationActivity.class, started).setup().get();
    }
}
