package mx.melrelin.multitrack.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Un evento del historial de un paquete. Persisted by ORMLite; the string constants are the
 * column names that RecordRepository queries.
 */
@DatabaseTable
public class Record {

    public static final String ID = "id";
    public static final String DATE = "date";
    public static final String EVENT = "event";
    public static final String STATE = "state";
    public static final String NEW_RECORD = "newRecord";
    public static final String EXTRA = "extra";
    public static final String PACKAGE = "package";

    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = DATE)
    private Date date;
    @DatabaseField(columnName = EVENT)
    private String event;
    @DatabaseField(columnName = STATE)
    private String state;
    /**
     * True from the update that stored the record until the user opens its package.
     */
    @DatabaseField(columnName = NEW_RECORD)
    private boolean newRecord;
    @DatabaseField(columnName = EXTRA)
    private String extra;
    /**
     * Not auto-refreshed, so after a read only the package's id is filled in.
     */
    @DatabaseField(columnName = PACKAGE, foreign = true)
    private Package pack;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Package getPack() {
        return pack;
    }

    public void setPack(Package pack) {
        this.pack = pack;
    }
}
