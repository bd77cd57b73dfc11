package mx.melrelin.multitrack.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Lista a la que puede pertenecer un paquete (Package.list). Only the id that the foreign field
 * stores.
 */
@DatabaseTable
public class List {

    public static final String ID = "id";

    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
}
