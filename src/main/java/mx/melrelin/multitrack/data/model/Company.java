package mx.melrelin.multitrack.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Paquetería con la que se rastrean los paquetes. Persisted by ORMLite; the string constants are
 * the column names used in the annotations below.
 */
@DatabaseTable
public class Company {

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String COLOR = "color";
    public static final String COUNTRY = "country";

    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = NAME)
    private String name;
    @DatabaseField(columnName = COLOR)
    private String color;
    @DatabaseField(columnName = COUNTRY)
    private String country;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
