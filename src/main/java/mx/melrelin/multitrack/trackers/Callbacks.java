/*
 * Lets a tracker signal when updates start, when one package ends and when all end.
 */
package mx.melrelin.multitrack.trackers;

import android.content.Context;

public interface Callbacks {

    public void start(Context context);

    public void end(boolean newRecords, boolean withErrors, Context context);

    public void individualEnd(boolean newRecords, boolean withErrors, Context context);
}
