/*
 * Holds one row of the "documents" table: a name, file, size, type, timestamp and event id as
 * plain values, plus a convention id that backs a lazily loaded Convention. A DAO attaches the
 * entity by handing it a session, and only then do getConvention, delete, update and refresh work.
 * getConvention, setConvention and the cached key field together decide when the convention must
 * be read again from the database.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "documents".
 */
public class Document implements Id {

    private long id;
    private String document_name;
    private String document_file;
    private Integer document_size;
    private String document_type;
    private Long document_ts;
    /**
     * A plain number with no linked object; nothing here resolves it to an event.
     */
    private Long Event_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DocumentDao myDao;

    private Convention convention;

    /**
     * Holds the convention_id that the cached convention was loaded for. getConvention compares it
     * with the current id, so a change through setConvention_id, e.g. from 3 to 4, makes the next
     * call load convention 4.
     */
    private transient Long convention__resolvedKey;

    public Document() {
    }

    public Document(long id) {
        this.id = id;
    }

    public Document(long id, String document_name, String document_file, Integer document_size, String document_type, Long document_ts, Long Event_id, Long convention_id) {
        this.id = id;
        this.document_name = document_name;
        this.document_file = document_file;
        this.document_size = document_size;
        this.document_type = document_type;
        this.document_ts = document_ts;
        this.Event_id = Event_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which puts the entity back in the detached state that
        // delete, update and refresh reject.
        myDao = daoSession != null ? daoSession.getDocumentDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDocument_name() {
        return document_name;
    }

    public void setDocument_name(String document_name) {
        this.document_name = document_name;
    }

    public String getDocument_file() {
        return document_file;
    }

    public void setDocument_file(String document_file) {
        this.document_file = document_file;
    }

    public Integer getDocument_size() {
        return document_size;
    }

    public void setDocument_size(Integer document_size) {
        this.document_size = document_size;
    }

    public String getDocument_type() {
        return document_type;
    }

    public void setDocument_type(String document_type) {
        this.document_type = document_type;
    }

    public Long getDocument_ts() {
        return document_ts;
    }

    public void setDocument_ts(Long document_ts) {
        this.document_ts = document_ts;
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
    public Convention getConvention() {
        Long __key = this.convention_id;
        // With convention_id null the cached key is also set to null, so the lookup runs again on
        // every call instead of being cached.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Only the assignment is locked, not the load, so two threads may both query;
            // whichever assigns last sets both fields together.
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
            // Keeps the object, its id and the cached key consistent, so a following getConvention
            // returns this object without querying.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // An entity that was never attached, for example one built with a constructor, throws
        // DaoException here before touching the database.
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
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
