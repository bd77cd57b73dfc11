package mx.melrelin.multitrack.trackers;

import android.content.Context;
import android.os.AsyncTask;

import mx.melrelin.multitrack.data.PackageRepository;
import mx.melrelin.multitrack.data.RecordRepository;

/**
 * Track class is an AsyncTask who is responsible to realize the tracking for each
 * associated shipping company, the real tracker is getPackageInformation() method
 * who is generate for each package and update the Package and Record records.
 *
 * It also have a list of callbacks methods to communicate the result when an task
 * has finished.
 */
public abstract class Track extends AsyncTask<String,Void,Void>{

    /**
     * Shared by every Track; compared with totalTasks to detect the last task, and reset to zero
     * in each end callback.
     */
    public static int FINISHED_TASKS = 0;

    /**
     * Number of packages in the current run that received new records.
     */
    public static int TOTAL_UPDATES = 0;

    private Context mContext;

    /**
     * Set by getPackageInformation when at least one unseen record was stored.
     */
    protected boolean newsRecords;

    protected mx.melrelin.multitrack.data.model.Package pack;

    protected boolean error = false;

    /**
     * Callbacks to activities when the tasks is completed
     */
    private Callbacks callbacks;

    /**
     * To manage the packages
     */
    protected PackageRepository packageRepository;

    /**
     * To manage the records
     */
    protected RecordRepository recordRepository;

    /**
     * Must equal the number of tasks started together; if the finished count never reaches it, end
     * is never called.
     */
    private int totalTasks;

    /**
     * Constructor.
     * @param context Application context for create a repositories.
     * @param total number of tasks to finish.
     * @param packageCheck Package to track information.
     * @param callbacks Callback functions when tasks has finished.
     */
    public Track(Context context,int total,mx.melrelin.multitrack.data.model.Package packageCheck,Callbacks callbacks){
        mContext = context;
        totalTasks = total;
        pack = packageCheck;
        this.callbacks = callbacks;
    }

    /**
     * Called before doInBackground()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callbacks.start(mContext);
    }

    @Override
    protected Void doInBackground(String... params) {

        // Create a new package repository and record repository
        packageRepository = new PackageRepository(mContext);
        // Repositories are created on the background thread, so getPackageInformation may use them
        // but the constructor may not.
        recordRepository = new RecordRepository(mContext);

        //Get the package information
        error = getPackageInformation();

        //Mark the package as having new records
        if(newsRecords){
            // The flag is persisted before counting the package, so a reload sees it.
            pack.setHasNewsRecords(true);
            packageRepository.update(pack);
            addUpdatePackage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        // Count this task as completed
        addFinishedTask();

        //Return to the activity the result of this task
        callbacks.individualEnd(newsRecords, error, mContext);

        //Callback method when all tasks are finished
        if(FINISHED_TASKS == totalTasks) {
            // Receives only this last task's flags; earlier tasks' results reach end only through
            // the shared counters.
            callbacks.end(newsRecords, error, mContext);
        }
    }

    /**
     * Update finished tasks count
     */
    public synchronized void addFinishedTask(){
        // Called from onPostExecute, which runs on the UI thread.
        FINISHED_TASKS += 1;
    }

    public synchronized void addUpdatePackage(){
        // Called from doInBackground, off the UI thread.
        TOTAL_UPDATES += 1;
    }

    /**
     * Method to get the real package information for each shipping company
     *
     * @return true when has errors when connect to the server,false when not.
     */
    abstract boolean getPackageInformation();
}
