/*
 * Holds one row of person meta field data: its key dataId, a field id, a value and options. It
 * also holds foreign keys to a Person (a String id), a MetaFields and a Convention. Once a
 * DaoSession is attached through __setDaoSession, the to-one getters load the related object on
 * demand and cache it together with the key it was loaded for. The to-many getter loads the
 * MetaFieldOptions rows that belong to dataId. delete, update and refresh pass the object to its
 * own DAO and throw a DaoException if no session is attached.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class PersonMetaFields {

    /**
     * Primary key of this row; getMetaFieldOptionsList uses it to find the option rows.
     */
    private long dataId;
    private long fieldId;
    private String dataValue;
    private String options;
    /**
     * Kept as a String because the Person key it refers to is a String, as setPerson copies
     * person.getID().
     */
    private String Person_id;
    private Long MetaFields_id;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PersonMetaFieldsDao myDao;

    /**
     * Each to-one relation keeps the loaded object and the key it was loaded with. The resolved
     * key is transient, so after Java deserialization it is null and the first access reloads.
     */
    private Person person;
    private transient String person__resolvedKey;

    private MetaFields metaFields;
    private transient Long metaFields__resolvedKey;

    private Long convention_id;

    private Convention convention;
    private transient Long convention__resolvedKey;

    /**
     * Stays null until first requested, and becomes null again after resetMetaFieldOptionsList.
     */
    private List<MetaFieldOptions> metaFieldOptionsList;

    public PersonMetaFields() {
    }

    public PersonMetaFields(long dataId) {
        this.dataId = dataId;
    }

    public PersonMetaFields(long dataId, long fieldId, String dataValue, String options, String Person_id, Long MetaFields_id, Long convention_id) {
        this.dataId = dataId;
        this.fieldId = fieldId;
        this.dataValue = dataValue;
        this.options = options;
        this.Person_id = Person_id;
        this.MetaFields_id = MetaFields_id;
        this.convention_id = convention_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the object: myDao becomes null, so later loads and delete, update
        // and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getPersonMetaFieldsDao() : null;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getPerson_id() {
        return Person_id;
    }

    public void setPerson_id(String Person_id) {
        this.Person_id = Person_id;
    }

    public Long getMetaFields_id() {
        return MetaFields_id;
    }

    public void setMetaFields_id(Long MetaFields_id) {
        this.MetaFields_id = MetaFields_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        String __key = this.Person_id;
        // The cached person is reused only while person__resolvedKey equals Person_id; any other
        // key forces a fresh load.
        if (person__resolvedKey == null || !person__resolvedKey.equals(__key)) {
            // Only the load path needs the session; a cached match is returned even while
            // detached.
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            Person personNew = targetDao.load(__key);
            // The object and its key are written together under the lock, so another thread never
            // sees a person paired with a different key.
            synchronized (this) {
                person = personNew;
            	person__resolvedKey = __key;
            }
        }
        return person;
    }

    public void setPerson(Person person) {
        synchronized (this) {
            this.person = person;
            // Setting the object also sets the id and marks it resolved, so the next getPerson
            // returns this object without a load; setPerson(null) clears the id as well.
            Person_id = person == null ? null : person.getID();
            person__resolvedKey = Person_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MetaFields getMetaFields() {
        Long __key = this.MetaFields_id;
        // When MetaFields_id is null the resolved key also ends up null, so each call takes the
        // load path again and needs an attached session.
        if (metaFields__resolvedKey == null || !metaFields__resolvedKey.equals(__key)) {
            __throwIfDetached();
            MetaFieldsDao targetDao = daoSession.getMetaFieldsDao();
            MetaFields metaFieldsNew = targetDao.load(__key);
            synchronized (this) {
                metaFields = metaFieldsNew;
            	metaFields__resolvedKey = __key;
            }
        }
        return metaFields;
    }

    public void setMetaFields(MetaFields metaFields) {
        synchronized (this) {
            this.metaFields = metaFields;
            // For example, a MetaFields whose getId() is 12 sets both MetaFields_id and the
            // resolved key to 12, so getMetaFields returns it directly as long as the id stays 12.
            MetaFields_id = metaFields == null ? null : metaFields.getId();
            metaFields__resolvedKey = MetaFields_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Changing convention_id through setConvention_id makes the two keys differ, so the next
        // call reloads the convention.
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
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MetaFieldOptions> getMetaFieldOptionsList() {
        if (metaFieldOptionsList == null) {
            __throwIfDetached();
            MetaFieldOptionsDao targetDao = daoSession.getMetaFieldOptionsDao();
            // The query runs outside the lock, so two threads may both run it; the re-check below
            // keeps whichever list was stored first, and callers share that list.
            List<MetaFieldOptions> metaFieldOptionsListNew = targetDao._queryPersonMetaFields_MetaFieldOptionsList(dataId);
            synchronized (this) {
                if(metaFieldOptionsList == null) {
                    metaFieldOptionsList = metaFieldOptionsListNew;
                }
            }
        }
        return metaFieldOptionsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMetaFieldOptionsList() {
        // Only clears the cache; the next getMetaFieldOptionsList runs the query again.
        metaFieldOptionsList = null;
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

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
