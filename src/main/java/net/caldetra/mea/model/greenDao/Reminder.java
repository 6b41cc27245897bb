/*
 * Reminder row object that can lazily load its Convention. ReminderDao attaches a DaoSession
 * through __setDaoSession; after that, getConvention loads the convention whose id matches
 * convention_id and caches it, and delete, update and refresh forward to ReminderDao. An entity
 * that was never attached, or was attached with a null session, throws DaoException from these
 * calls instead.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "reminders".
 */
public class Reminder {

    private Long id;
    private Integer remindSpan;
    private Long Block_id;
    private Long CustomEvent_id;
    private String Person_id;
    private Boolean deleted;
    private Boolean needSync;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ReminderDao myDao;

    /**
     * Cached Convention, valid only while convention__resolvedKey equals convention_id.
     */
    private Convention convention;

    /**
     * Key the cache was loaded for. Like the session fields it is transient, so Java serialization
     * skips it.
     */
    private transient Long convention__resolvedKey;

    public Reminder() {
    }

    public Reminder(Long id) {
        this.id = id;
    }

    public Reminder(Long id, Integer remindSpan, Long Block_id, Long CustomEvent_id, String Person_id, Boolean deleted, Boolean needSync, Long convention_id) {
        this.id = id;
        this.remindSpan = remindSpan;
        this.Block_id = Block_id;
        this.CustomEvent_id = CustomEvent_id;
        this.Person_id = Person_id;
        this.deleted = deleted;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is derived from the session and is what __throwIfDetached tests, so a null session
        // leaves the entity detached.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getReminderDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getRemindSpan() {
        return remindSpan;
    }

    public void setRemindSpan(Integer remindSpan) {
        this.remindSpan = remindSpan;
    }

    public Long getBlock_id() {
        return Block_id;
    }

    public void setBlock_id(Long Block_id) {
        this.Block_id = Block_id;
    }

    public Long getCustomEvent_id() {
        return CustomEvent_id;
    }

    public void setCustomEvent_id(Long CustomEvent_id) {
        this.CustomEvent_id = CustomEvent_id;
    }

    public String getPerson_id() {
        return Person_id;
    }

    public void setPerson_id(String Person_id) {
        this.Person_id = Person_id;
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

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // Reloads when nothing has been resolved yet or convention_id has changed since. For
        // example, if the cache was resolved for 3 and convention_id is now 5, ConventionDao loads
        // 5 and the cache is replaced.
        Long __key = this.convention_id;
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // A detached entity has no DAO to load through, so it fails here with DaoException
            // before daoSession is touched.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Both cache fields are written together under the entity's lock, the same lock
            // setConvention takes.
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
            // Keeps the foreign key in step with the object: passing null clears convention_id.
            // Setting resolvedKey to the same value means the next getConvention returns this
            // object without a database load.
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
     * Tests myDao rather than daoSession; __setDaoSession sets the two together.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
