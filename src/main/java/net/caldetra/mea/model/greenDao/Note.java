/*
 * Holds one row of the NOTE table: text, time, a modification timestamp, sync and deleted flags,
 * and foreign keys to an Event and a Convention. NoteDao builds instances from cursor rows and
 * then attaches each one through __setDaoSession. Once attached, getEvent and getConvention load
 * the related rows through the session the first time they are read, and again whenever the
 * foreign key has changed. delete, update and refresh pass the note to its NoteDao. A detached
 * note throws DaoException from those three calls, and from relation lookups that need a load.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "NOTE".
 */
public class Note {

    /**
     * Primary key. It stays null until an insert, when NoteDao.updateKeyAfterInsert copies the
     * SQLite row id into it.
     */
    private Long id;
    private String text;
    private String time;
    private Long modifiedUnixTS;
    /**
     * Stored as INTEGER 1 or 0. A null flag is left unbound and so stays NULL in the column.
     */
    private Boolean needSync;
    private Boolean deleted;
    /**
     * Foreign key to an Event. getEvent compares it with event__resolvedKey, so changing it
     * through setEvent_id makes the next getEvent reload.
     */
    private Long Event_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NoteDao myDao;

    /**
     * Cached Event. It is valid only while event__resolvedKey equals Event_id.
     */
    private Event event;

    /**
     * The key the cached event was loaded for. Null means unresolved, so with a null Event_id
     * every getEvent call goes through the session again.
     */
    private transient Long event__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    public Note() {
    }

    public Note(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order NoteDao.readEntity reads, offsets 0 to 7.
     */
    public Note(Long id, String text, String time, Long modifiedUnixTS, Boolean needSync, Boolean deleted, Long Event_id, Long convention_id) {
        this.id = id;
        this.text = text;
        this.time = time;
        this.modifiedUnixTS = modifiedUnixTS;
        this.needSync = needSync;
        this.deleted = deleted;
        this.Event_id = Event_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is derived from the session, so passing null detaches the note for delete,
        // update, refresh and relation loads.
        myDao = daoSession != null ? daoSession.getNoteDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Long getModifiedUnixTS() {
        return modifiedUnixTS;
    }

    public void setModifiedUnixTS(Long modifiedUnixTS) {
        this.modifiedUnixTS = modifiedUnixTS;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        Long __key = this.Event_id;
        // Reloads only when the key differs from the cached one. For example, Event_id 5 with
        // resolved key 5 returns the cache, while after setEvent_id(7) the mismatch triggers
        // load(7).
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            // Checked before daoSession is touched, so a detached note fails with DaoException
            // rather than a null dereference.
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired assignment is synchronized, so the
            // object and its key always change together.
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            // Keeps the foreign key and the cache in step, so the next getEvent returns this
            // object without a query. A null event clears the key.
            Event_id = event == null ? null : event.getId();
            event__resolvedKey = Event_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same key check as getEvent, applied to convention_id.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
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
            // An unsaved convention with a null id also sets convention_id to null.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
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

    /**
     * Tests myDao, which __setDaoSession leaves null when it is given no session.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
