/*
 * Callbacks for refreshing one package from its detail screen. start opens a progress dialog
 * before the task runs. end closes it and shows either a server error, the reloaded new records or
 * a no-news message. It then resets Track's shared counters.
 */
package mx.melrelin.multitrack.trackers;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import mx.melrelin.multitrack.PackageInformationActivity;
import mx.melrelin.multitrack.R;

public class SinglePackage implements Callbacks {

    private ProgressDialog mProgressDialog;

    @Override
    public void start(Context context){
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle(context.getString(R.string.please_wait));
        mProgressDialog.setMessage(context.getString(R.string.downloading_information));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.show();
    }

    @Override
    public void end(boolean newRecords,boolean error,Context context){
        // start must have run first, which Track's onPreExecute ensures, or the dialog is null
        // here.
        mProgressDialog.dismiss();
        if (error) {
            Toast toast = Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            if(newRecords){
                // The context must be a PackageInformationActivity; it is cast only when there are
                // new records to reload.
                PackageInformationActivity packageInformationActivity = (PackageInformationActivity) context;
                packageInformationActivity.loadRecords();
                Toast toast = Toast.makeText(context,  context.getString(R.string.new_records_found), Toast.LENGTH_SHORT);
                toast.show();
            }else {
                Toast toast = Toast.makeText(context, context.getString(R.string.no_new_records_found), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        // Zeroing the static counters lets the next task's finished count match its total again.
        Track.FINISHED_TASKS = 0;
        Track.TOTAL_UPDATES = 0;
    }

    @Override
    public void individualEnd(boolean newRecords,boolean error,Context context) {

    }
}
