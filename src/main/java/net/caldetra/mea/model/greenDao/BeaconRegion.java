/*
 * Holds one row of the BEACON_REGION table with a to-one link to Convention through convention_id,
 * and exposes its primary key through the Id interface. A BeaconRegionDao attaches it by calling
 * __setDaoSession; only then can getConvention, delete, update and refresh run, otherwise they
 * throw DaoException. getConvention loads the convention lazily and caches it against the key it
 * was loaded for, while setConvention updates the object, the id and that key together.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "BEACON_REGION".
 */
public class BeaconRegion implements Id {

    private long id;
    private String name;
    private String uuid;
    /**
     * major, minor and trackable are wrapper types, so null stands for an unset value rather than
     * 0 or false.
     */
    private Integer major;
    private Integer minor;
    private Boolean trackable;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BeaconRegionDao myDao;

    private Convention convention;

    /**
     * Key the cached convention belongs to; null until the first resolution or a call to
     * setConvention.
     */
    private transient Long convention__resolvedKey;

    public BeaconRegion() {
    }

    public BeaconRegion(long id) {
        this.id = id;
    }

    /**
     * Sets every persisted field; the transient session, DAO and relation cache stay unset, so the
     * new instance starts detached.
     */
    public BeaconRegion(long id, String name, String uuid, Integer major, Integer minor, Boolean trackable, Long convention_id) {
        this.id = id;
        this.name = name;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.trackable = trackable;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getBeaconRegionDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public Boolean getTrackable() {
        return trackable;
    }

    public void setTrackable(Boolean trackable) {
        this.trackable = trackable;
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
        // Reloads only when convention_id differs from the key last resolved; a null convention_id
        // leaves the resolved key null, so every call queries the DAO again.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The object and its key are stored as one step under the entity lock, the same lock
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
            // A null convention clears the id; otherwise the id is copied from it, e.g. 3, and the
            // resolved key set to 3 so getConvention returns this object without loading.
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

    private void __throwIfDetached() {
        // myDao stays null until a non-null session is set, which is the detached state.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
