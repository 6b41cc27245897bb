/*
 * Holds one CUSTOM_EVENT row as a mutable bean with fourteen fields, including a Long id, and
 * lazily resolves its convention through the DaoSession. __setDaoSession, called when the entity
 * is attached, supplies the session and the CustomEventDao. Until then, delete, update, refresh
 * and a first getConvention throw DaoException. getConvention caches the loaded Convention
 * together with the convention_id it was loaded for, and reloads whenever the field no longer
 * matches that key. Unlike ConventionProfile this class is not Serializable.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "CUSTOM_EVENT".
 */
public class CustomEvent {

    private Long id;
    private String title;
    private String description;
    private String start;
    private String end;
    private String date;
    private Long startUnix;
    private Long endUnix;
    /**
     * Held as a String, unlike startUnix and endUnix, which are Long.
     */
    private String modifiedUnixTs;
    private Long dayId;
    private Boolean deleted;
    private Boolean needSync;
    private Boolean isTemp;
    /**
     * Foreign key that getConvention loads by; setConvention rewrites it from the given
     * Convention.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CustomEventDao myDao;

    /**
     * Cached Convention, trusted only while convention__resolvedKey equals convention_id.
     */
    private Convention convention;

    /**
     * Key the cached convention was loaded for; null means nothing is cached yet.
     */
    private transient Long convention__resolvedKey;

    public CustomEvent() {
    }

    public CustomEvent(Long id) {
        this.id = id;
    }

    public CustomEvent(Long id, String title, String description, String start, String end, String date, Long startUnix, Long endUnix, String modifiedUnixTs, Long dayId, Boolean deleted, Boolean needSync, Boolean isTemp, Long convention_id) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.start = start;
        this.end = end;
        this.date = date;
        this.startUnix = startUnix;
        this.endUnix = endUnix;
        this.modifiedUnixTs = modifiedUnixTs;
        this.dayId = dayId;
        this.deleted = deleted;
        this.needSync = needSync;
        this.isTemp = isTemp;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which every active operation treats as detached.
        myDao = daoSession != null ? daoSession.getCustomEventDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getStartUnix() {
        return startUnix;
    }

    public void setStartUnix(Long startUnix) {
        this.startUnix = startUnix;
    }

    public Long getEndUnix() {
        return endUnix;
    }

    public void setEndUnix(Long endUnix) {
        this.endUnix = endUnix;
    }

    public String getModifiedUnixTs() {
        return modifiedUnixTs;
    }

    public void setModifiedUnixTs(String modifiedUnixTs) {
        this.modifiedUnixTs = modifiedUnixTs;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Boolean getIsTemp() {
        return isTemp;
    }

    public void setIsTemp(Boolean isTemp) {
        this.isTemp = isTemp;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Reloads when nothing is cached or convention_id changed since the last load, e.g. cached
        // 3 and the field now 7. While convention_id is null every call queries again.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Only the paired assignment is locked, so the object and its key are always replaced
            // together.
            synchronized (this) {
                convention = conventionNew;
            	convention__resolvedKey = __key;
            }
        }
        return convention;
    }

    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            // A null Convention clears the foreign key. Marking it resolved means the next
            // getConvention returns this object without a query. The change reaches the database
            // only through update().
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Throws DaoException unless a session was attached; update and refresh apply the same
        // check.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is non-null only after __setDaoSession received a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
