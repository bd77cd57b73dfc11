/*
 * Describes one tracked package as an ORMLite table row: each field is a column named by one of
 * the public constants, which also let queries name columns without repeating the strings. The
 * trackers read the track number, added date and international flag to build their requests, and
 * set the delivered and international flags before saving. Reading a package also loads its
 * company through a second query, while the list reference carries only what its foreign column
 * stores.
 */
package mx.melrelin.multitrack.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Package {

    /**
     * Column names used by the annotations below; renaming one changes the column in the table, so
     * data stored under the old name would no longer map.
     */
    public static final String COMPANY = "company";
    public static final String TRACK_NUMBER = "track_number";
    public static final String INTERNATIONAL = "international";
    public static final String NOTES = "notes";
    public static final String LIST = "list";
    public static final String HAS_NEWS_RECORDS = "hasNewsRecords";
    public static final String DELIVERED = "delivered";
    public static final String UPDATED = "update";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ADDED_IN = "added";

    /**
     * Filled by the database on create; an object not yet saved still holds 0.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = NAME)
    private String name;
    /**
     * foreignAutoRefresh makes ORMLite query the company row whenever a package is read, so
     * getCompany returns its fields filled in.
     */
    @DatabaseField(columnName = COMPANY, foreign = true, foreignAutoRefresh = true)
    private Company company;
    @DatabaseField(columnName = TRACK_NUMBER)
    private String trackNumber;
    @DatabaseField(columnName = INTERNATIONAL, defaultValue = "false")
    private boolean international;
    @DatabaseField(columnName = NOTES)
    private String notes;
    /**
     * Without auto refresh, a loaded package's list holds only the key read from this column until
     * it is refreshed.
     */
    @DatabaseField(columnName = LIST, foreign = true)
    private List list;
    @DatabaseField(columnName = HAS_NEWS_RECORDS)
    private boolean hasNewsRecords;
    @DatabaseField(columnName = DELIVERED)
    private boolean delivered;
    @DatabaseField(columnName = UPDATED)
    private Date updated;
    @DatabaseField(columnName = ADDED_IN)
    private Date addedIn;

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getAddedIn() {
        return addedIn;
    }

    public void setAddedIn(Date addedIn) {
        this.addedIn = addedIn;
    }

    public boolean isHasNewsRecords() {
        return hasNewsRecords;
    }

    public void setHasNewsRecords(boolean hasNewsRecords) {
        this.hasNewsRecords = hasNewsRecords;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String track_number) {
        this.trackNumber = track_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public boolean isInternational() {
        return international;
    }

    public void setInternational(boolean international) {
        this.international = international;
    }
}
