package mx.melrelin.multitrack.data;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Da a los repositorios la única instancia de DBHelper de la aplicación.
 */
public class DatabaseManager {

    /**
     * Regresa el DBHelper de la aplicación; OpenHelperManager lo crea la primera vez
     * @param context El contexto de la aplicación
     * @return DBHelper
     */
    public DBHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DBHelper.class);
    }
}
