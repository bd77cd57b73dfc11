package mx.melrelin.multitrack.trackers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import mx.melrelin.multitrack.MainActivity;
import mx.melrelin.multitrack.R;
import mx.melrelin.multitrack.data.model.Package;

/**
 * Esta clase se creó para poder cantar el final de la actualización del paquete. Usando a la clase
 * {@link mx.melrelin.multitrack.trackers.Track} y encargándose de lanzar las notificaciones.
 */

public class MultipleEmptyPackage implements Callbacks {

    private Package pack;

    /**
     * The package whose name appears in the notification.
     */
    public MultipleEmptyPackage(Package pack) {
        this.pack = pack;
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void end(boolean newRecords, boolean withErrors, Context context) {
        // Resets the shared counters on Track so the next run starts from zero.
        Track.FINISHED_TASKS = 0;
        Track.TOTAL_UPDATES = 0;
    }

    @Override
    public void individualEnd(boolean newRecords, boolean withErrors, Context context) {
        // A notification goes out only when the package got new records. withErrors does not
        // affect it.
        if (newRecords) {
            notify(context.getString(R.string.news_records),
                    context.getString(R.string.the_package) + " " +
                            pack.getName() + " " + context.getString(
                            R.string.has_news_records), context);
        }
    }

    /**
     * Concentra la lógica para lanzar la notificación al usuario, al concluir la actualización de
     * alguno de los paquetes. El título y el cuerpo del mensaje se especifican como parámetros.
     *
     * @param title   Título de la notificación.
     * @param message Texto principal de la notificación.
     * @param context Referencia de la actividad que crea la notificación.
     */

    public void notify(String title, String message, Context context) {
        Intent targetIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, and the latest one replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Only sound is taken from the defaults, not vibration or lights.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.multitracker)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent);
        Notification notification = nBuilder.build();
        NotificationManager nManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the current time as the id keeps each notification separate instead of replacing
        // the last one. The cast keeps the low 32 bits, which still differ between calls made
        // milliseconds apart.
        nManager.notify((int) System.currentTimeMillis(), notification);
    }

}
