/*
 * Holds one row of the NOTIFICATIONS table: an id, a numeric timestamp, several text fields, a
 * deleted flag, a version, a reference id, a key, a JSON text, a read timestamp and a convention
 * id. It keeps no session and resolves no relations. NotificationsDao fills it from cursor rows
 * through the full constructor or the setters, and writes it through the getters.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "NOTIFICATIONS".
 */
public class Notifications {

    /**
     * Primary key. When it is null at insert, NotificationsDao.updateKeyAfterInsert fills it with
     * the row id SQLite assigned.
     */
    private Long notification_id;
    /**
     * Kept as Long and stored in an INTEGER column.
     */
    private Long unix_ts;
    private String type;
    private String title;
    private String message;
    private String image;
    private String link;
    /**
     * Stored as 1 or 0. A null value stays NULL in the table.
     */
    private Boolean deleted;
    private String version;
    private String reference_id;
    private String key;
    /**
     * Stored as plain TEXT; nothing here parses it.
     */
    private String json;
    /**
     * Unlike unix_ts this is a String and goes into a TEXT column.
     */
    private String read_ts;
    /**
     * A plain number column; unlike Note, nothing here loads the Convention it refers to.
     */
    private Long convention_id;

    public Notifications() {
    }

    public Notifications(Long notification_id) {
        this.notification_id = notification_id;
    }

    /**
     * Argument order follows column order 0 to 13, which NotificationsDao.readEntity relies on
     * when it passes cursor values positionally.
     */
    public Notifications(Long notification_id, Long unix_ts, String type, String title, String message, String image, String link, Boolean deleted, String version, String reference_id, String key, String json, String read_ts, Long convention_id) {
        this.notification_id = notification_id;
        this.unix_ts = unix_ts;
        this.type = type;
        this.title = title;
        this.message = message;
        this.image = image;
        this.link = link;
        this.deleted = deleted;
        this.version = version;
        this.reference_id = reference_id;
        this.key = key;
        this.json = json;
        this.read_ts = read_ts;
        this.convention_id = convention_id;
    }

    public Long getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(Long notification_id) {
        this.notification_id = notification_id;
    }

    public Long getUnix_ts() {
        return unix_ts;
    }

    public void setUnix_ts(Long unix_ts) {
        this.unix_ts = unix_ts;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getRead_ts() {
        return read_ts;
    }

    public void setRead_ts(String read_ts) {
        this.read_ts = read_ts;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
