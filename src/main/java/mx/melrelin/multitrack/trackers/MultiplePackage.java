/*
 * Callbacks for a batch refresh in which several Track tasks share one progress dialog and one
 * outcome message. Each task calls start before it runs, and Track calls end once the shared
 * finished count reaches the batch size. end then reads the shared update count, reloads the list
 * and resets both counters for the next batch.
 */
package mx.melrelin.multitrack.trackers;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import mx.melrelin.multitrack.MainActivity;
import mx.melrelin.multitrack.R;

public class MultiplePackage implements Callbacks {

    /**
     * Static, so every instance in a batch sees the same dialog.
     */
    private static ProgressDialog mProgressDialog;

    @Override
    public synchronized void start(Context context){
        // Only the first task's start creates the dialog; later calls find it set and do nothing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(context.getString(R.string.please_wait));
            mProgressDialog.setMessage(context.getString(R.string.downloading_information));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }
    }

    @Override
    public void end(boolean newRecords,boolean error,Context context) {
        // The context must be a MainActivity or this cast throws; the newRecords and error
        // arguments are not read here.
        MainActivity mainActivity = (MainActivity) context;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // TOTAL_UPDATES counts packages that got new records, for example 2 of 3, giving the
        // toast's number.
        if (Track.TOTAL_UPDATES == 0) {
            Toast toast = Toast.makeText(context, context.getString(R.string.no_new_records_found), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            mainActivity.loadPackages();
            Toast toast = Toast.makeText(context,String.format("%s %d %s", context.getString(R.string.update_package_number), Track.TOTAL_UPDATES, context.getString(R.string.packages)), Toast.LENGTH_SHORT);
            toast.show();
        }
        //Reset task validation
        Track.FINISHED_TASKS = 0;
        Track.TOTAL_UPDATES = 0;
    }

    @Override
    public void individualEnd(boolean newRecords,boolean error,Context context) {

    }
}
