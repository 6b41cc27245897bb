/*
 * Holds one row of the personMetaFields table as an object with a primitive long id, nullable
 * wrapper fields and a link to a Convention. When MetaFieldsDao attaches the entity,
 * __setDaoSession stores the session and this entity's DAO. getConvention, delete, update and
 * refresh all rely on that DAO, and on a detached instance they throw DaoException. The Convention
 * is loaded on demand and cached together with the key it was loaded for, so changing
 * convention_id makes the next getConvention load it again.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "personMetaFields".
 */
public class MetaFields {

    /**
     * Primitive, so it is never null and stays 0 on a new instance until it is set.
     */
    private long id;
    private String fieldName;
    private String type;
    private String visibility;
    private Integer position;
    private Boolean readOnly;
    private Boolean required;
    private Boolean isSystemField;
    private String fieldRegex;
    private String personKey;
    private String options;
    private Boolean visible;
    /**
     * Foreign key into the convention table; null when there is no link.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MetaFieldsDao myDao;

    /**
     * Cached related object; it is valid only while convention__resolvedKey equals convention_id.
     */
    private Convention convention;

    /**
     * Key that the cached convention was loaded or set for; null means nothing has been resolved
     * yet. It is transient like the session fields, so Java serialization skips it.
     */
    private transient Long convention__resolvedKey;

    public MetaFields() {
    }

    public MetaFields(long id) {
        this.id = id;
    }

    public MetaFields(long id, String fieldName, String type, String visibility, Integer position, Boolean readOnly, Boolean required, Boolean isSystemField, String fieldRegex, String personKey, String options, Boolean visible, Long convention_id) {
        this.id = id;
        this.fieldName = fieldName;
        this.type = type;
        this.visibility = visibility;
        this.position = position;
        this.readOnly = readOnly;
        this.required = required;
        this.isSystemField = isSystemField;
        this.fieldRegex = fieldRegex;
        this.personKey = personKey;
        this.options = options;
        this.visible = visible;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears both fields, after which the active operations throw.
        myDao = daoSession != null ? daoSession.getMetaFieldsDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getIsSystemField() {
        return isSystemField;
    }

    public void setIsSystemField(Boolean isSystemField) {
        this.isSystemField = isSystemField;
    }

    public String getFieldRegex() {
        return fieldRegex;
    }

    public void setFieldRegex(String fieldRegex) {
        this.fieldRegex = fieldRegex;
    }

    public String getPersonKey() {
        return personKey;
    }

    public void setPersonKey(String personKey) {
        this.personKey = personKey;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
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
        // Reloads when nothing is cached or the key has changed. Example: the cache holds key 5
        // and setConvention_id(7) is then called; 5 does not equal 7, so key 7 is loaded. While
        // convention_id is null the resolved key also stays null, so every call repeats the
        // lookup.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // Must run before daoSession is used, because daoSession is null on a detached entity.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Object and key are assigned together under the instance lock, the same lock that
            // setConvention uses.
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
            // Keeps the foreign key and the resolved key in step with the object, so the next
            // getConvention returns it without a query; passing null clears the key.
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
     * Detached means myDao is null: the instance was constructed directly rather than attached by
     * the DAO, or __setDaoSession received null.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
