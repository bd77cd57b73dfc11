/*
 * These Robolectric tests drive MainActivity through its options menu. They add parcels with the
 * real form dialog, run the update of all parcels, and check the result toast, the single progress
 * dialog and the row marks. A second test fires the hourly alarm that onCreate schedules, checks
 * that it posts one notification per parcel with new records, and checks that nothing runs once
 * the network is gone. The add and rows helpers are also used by the other activity tests.
 */
package mx.melrelin.multitrack;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mx.melrelin.multitrack.util.Companies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void addedParcelsAreListedUpdatedAndMarked() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        add(activity, Companies.CORREOS_CHILE, "Libros", "RE123456789CL");
        add(activity, Companies.DHL, "Ropa", "1234567890");
        // Each add saves through the dialog and reloads the list, so two adds give two rows.
        assertEquals(2, rows(activity).size());

        // Tasks run in place when executed, but their results are posted to the main looper, so
        // idle() must run before anything is checked.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_UPDATE_ALL);
        idle();
        assertEquals("Se actualizaron 2 paquetes", ShadowToast.getTextOfLatestToast());
        // Updating every parcel shows exactly one ProgressDialog for the two parcels together, and
        // it must be dismissed by the time the results are in.
        int progressDialogs = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progressDialogs++;
                assertFalse(dialog.isShowing());
            }
        }
        assertEquals(1, progressDialogs);
        List<String> rows = rows(activity);
        // The row added last is listed first. Only DHL gets the delivered mark, because the
        // Correos Chile tracker never marks a parcel delivered.
        assertEquals("Ropa\nDHL 1234567890 - Nuevos registros - Entregado", rows.get(0));
        assertEquals("Libros\nCorreos Chile RE123456789CL - Nuevos registros", rows.get(1));

        // A second update of the same parcels stores nothing new, so the toast reports that no
        // records were found.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_UPDATE_ALL);
        idle();
        assertEquals("No se encontraron nuevos registros", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundUpdateNotifiesParcelsWithNewRecordsWhenOnline() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // The alarm was scheduled by onCreate in the setup above; the test reads it back to fire
        // it by hand.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        parcel(Companies.CORREOS_CHILE, "RE123456789CL", false);
        // This DHL number gets no new records from the carrier sites, so only the Correos Chile
        // parcel should produce a notification.
        parcel(Companies.DHL, "0000000000", false);

        // Sending the alarm's PendingIntent delivers the broadcast to UpdateReceiver, which
        // updates in MULTIPLE_EMPTY mode.
        alarm.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Nuevos registros", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("El paquete RE123456789CL tiene nuevos registros", shadowOf(posted.get(0)).getContentText());
        // Tapping the notification opens the main list.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        parcel(Companies.UPS, "1Z999AA10000000001", false);
        // With no active network the receiver skips the update, so the new UPS parcel posts
        // nothing and the count stays at one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        alarm.operation.send();
        idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** Adds a parcel through the options menu's dialog. */
    private static void add(MainActivity activity, String carrier, String name, String number) {
        shadowOf(activity).clickMenuItem(MainActivity.MENU_ADD);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner company = dialog.findViewById(R.id.company);
        // Eight entries matches the carriers that a fresh database holds.
        assertEquals(8, company.getCount());
        for (int i = 0; i < company.getCount(); i++) {
            // The spinner's items are the carrier names themselves, so matching by name finds the
            // right position.
            if (carrier.equals(company.getItemAtPosition(i))) {
                company.setSelection(i);
            }
        }
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.track_number)).setText(number);
        ((CheckBox) dialog.findViewById(R.id.international)).setChecked(false);
        // Clicking the positive button runs the save listener, which creates the package and
        // reloads the list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Adapter items are the row strings built by loadPackages or loadRecords, read back in display
     * order.
     */
    static List<String> rows(android.app.ListActivity activity) {
        ListAdapter adapter = activity.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }
}
