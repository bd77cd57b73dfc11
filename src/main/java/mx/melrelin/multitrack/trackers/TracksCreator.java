package mx.melrelin.multitrack.trackers;

import android.content.Context;

import mx.melrelin.multitrack.util.Companies;

/**
 * TracksCreator class is the factory for create each task for Android asynchronous
 * module AsyncTask
 */
public class TracksCreator {

    /**
     * String identify the tasks for single tracking
     */
    public static String SINGLE = "single";

    /**
     * String identify the tasks for multiple tracking
     */
    public static String MULTIPLE = "multiple";

    /**
     * String identify the tasks for multiple tracking
     */
    public static String MULTIPLE_EMPTY = "multiple_empty";

    /**
     * Function to make the appropriate task for the type of tracking and company of the package
     * @param companyName name of the company to tracking, one of Companies
     * @param updating is a string who say if creating task for a single tracking or
     *                 multiple tracking
     * @param totalTasks number total of tasks
     * @param pack package to tracking information
     * @param context context application
     * @return task for a single or multiple track with the associated company.
     */
    public static Track create(String companyName,String updating,int totalTasks,mx.melrelin.multitrack.data.model.Package pack,Context context){

        // Stays null when companyName matches no known company; callers must check before
        // executing. companyName must not be null.
        Track track = null;
        // Stays null when updating matches none of the three constants, and the task would then
        // throw in onPreExecute.
        Callbacks callbacks = null;

        //Get right callbackFactory
        if(SINGLE.equals(updating))
            callbacks = new SinglePackage();
        else if(MULTIPLE.equals(updating))
            callbacks = new MultiplePackage();
        else if(MULTIPLE_EMPTY.equals(updating))
            callbacks = new MultipleEmptyPackage(pack);

        //Get the company to track
        if(companyName.equals(Companies.CORREOS_DE_MEXICO))
            track = new CorreosDeMexico(context,totalTasks,pack,callbacks);
        else if(companyName.equals(Companies.ESTAFETA))
            track = new Estafeta(context,totalTasks,pack,callbacks);
        else if(companyName.equals(Companies.REDPACK))
            track = new RedPack(context,totalTasks,pack,callbacks);
        else if(companyName.equals(Companies.FEDEX))
            track = new FedEx(context,totalTasks,pack,callbacks);
        else if(companyName.equals(Companies.SENDA_EXPRESS))
            track = new SendaExpress(context,totalTasks,pack,callbacks);
        else if(companyName.equals(Companies.UPS))
            track = new UPS(context,totalTasks,pack,callbacks);
        else if(companyName.equals(Companies.CORREOS_CHILE))
            track = new CorreosChile(context,totalTasks,pack,callbacks);
        else if(companyName.equals(Companies.DHL))
            track = new DHL(context,totalTasks,pack,callbacks);
        // Every call builds a new callbacks object; MultiplePackage instances still share one
        // dialog through their static field.
        return track;
    }
}
