package mx.melrelin.multitrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import mx.melrelin.multitrack.data.PackageRepository;
import mx.melrelin.multitrack.data.model.Package;
import mx.melrelin.multitrack.trackers.Track;
import mx.melrelin.multitrack.trackers.TracksCreator;
import mx.melrelin.multitrack.util.Network;

/**
 * Actualización en segundo plano: la alarma que programa MainActivity llega aquí y, con conexión,
 * busca nuevos registros de los paquetes no entregados. MultipleEmptyPackage notifica cada paquete
 * con nuevos registros.
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Network.isOnline(context)) {
            updatePackages(context, TracksCreator.MULTIPLE_EMPTY);
        }
    }

    /**
     * Lanza una tarea por cada paquete no entregado; las paqueterías sin rastreador se omiten
     * @param context Contexto que reciben las tareas y sus callbacks
     * @param updating TracksCreator.MULTIPLE o TracksCreator.MULTIPLE_EMPTY
     */
    static void updatePackages(Context context, String updating) {
        List<Package> packages = new PackageRepository(context).getNoDeliveredPackages();
        for (Package p : packages) {
            Track task = TracksCreator.create(p.getCompany().getName(), updating, packages.size(), p, context);
            if (task != null) {
                task.execute();
            }
        }
    }
}
