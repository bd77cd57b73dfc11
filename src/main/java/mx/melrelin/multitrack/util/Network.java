/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * Android's ConnectivityManager.
 */
package mx.melrelin.multitrack.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class Network {

    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // test for connection
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            // A network that is still connecting counts as online, so a request may still fail.
            return true;
        } else {
            return false;
        }
    }

}
