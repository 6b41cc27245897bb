/*
 * Holds one row of the POI table as a mutable bean, plus a lazily loaded link to the Convention
 * whose id sits in convention_id. PoiDao.attachEntity passes in the session through
 * __setDaoSession. Until that happens, delete, update, refresh and getConvention throw
 * DaoException through __throwIfDetached. getConvention and setConvention keep three fields in
 * step so that a changed foreign key causes a fresh load: the cached convention object,
 * convention_id, and the key the cache was loaded for.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "POI".
 */
public class Poi {

    /**
     * Boxed so that null can mean "no row yet": PoiDao leaves a null id unbound on insert and
     * copies the new rowid back through setId.
     */
    private Long id;
    private Integer position;
    private String name;
    private String link;
    private Integer y;
    private Integer x;
    private String type;
    private String label;
    private String reference;
    private String color;
    /**
     * Stored as a plain column value only; nothing in this class loads a PoiLayer object from it.
     */
    private Long PoiLayer_id;
    /**
     * Foreign key that getConvention compares with convention__resolvedKey on each call. Changing
     * it through setConvention_id alone makes the next getConvention load again.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PoiDao myDao;

    /**
     * Cached target of convention_id, valid only while convention__resolvedKey equals
     * convention_id.
     */
    private Convention convention;

    /**
     * Key the cached convention was loaded for. It is null before the first load, so a null
     * convention_id also leaves it null and the lookup is repeated on every getConvention call.
     */
    private transient Long convention__resolvedKey;

    public Poi() {
    }

    public Poi(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order PoiDao.readEntity reads, cursor offsets 0 to 11.
     */
    public Poi(Long id, Integer position, String name, String link, Integer y, Integer x, String type, String label, String reference, String color, Long PoiLayer_id, Long convention_id) {
        this.id = id;
        this.position = position;
        this.name = name;
        this.link = link;
        this.y = y;
        this.x = x;
        this.type = type;
        this.label = label;
        this.reference = reference;
        this.color = color;
        this.PoiLayer_id = PoiLayer_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, which puts the entity back into the detached state
        // that __throwIfDetached rejects.
        myDao = daoSession != null ? daoSession.getPoiDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Long getPoiLayer_id() {
        return PoiLayer_id;
    }

    public void setPoiLayer_id(Long PoiLayer_id) {
        this.PoiLayer_id = PoiLayer_id;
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
        // Example: the cache was loaded for key 5 and convention_id was then set to 7, so the keys
        // differ and Convention 7 is loaded. With both keys at 5 the cached object is returned
        // without touching the database.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // Checked first because daoSession is null on a detached entity and would otherwise
            // fail on the next line.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The load runs outside the lock; only the pair of assignments is synchronized, so the
            // object and the key it belongs to are published together.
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
            // A null convention clears the foreign key. The resolved key is set to the same value
            // so the next getConvention returns this object without a database read.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // myDao is only set through __setDaoSession, so an entity built by hand must be attached
        // before this call.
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
