package mx.melrelin.multitrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (README): opens the launcher activity, MainActivity, under Robolectric with
 * the carriers' stand-in running, and prints what its screen lists. -Dparcels="carrier:number,..."
 * stores those parcels first and runs the menu's "Actualizar todos". Not part of the test suite.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        for (String parcel : System.getProperty("parcels", "").split(",")) {
            if (parcel.contains(":")) {
                parcel(parcel.substring(0, parcel.lastIndexOf(':')), parcel.substring(parcel.lastIndexOf(':') + 1), false);
            }
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        if (!activity.getListAdapter().isEmpty()) {
            shadowOf(activity).clickMenuItem(MainActivity.MENU_UPDATE_ALL);
            idle();
            System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println(activity.getTitle() + ":");
        for (String row : MainActivityTest.rows(activity)) {
            System.out.println("  " + row.replace("\n", " | "));
        }
    }
}
