/*
 * Holds one row of the POI_LAYER table and its lazily loaded Convention. It works the same way as
 * Poi: PoiLayerDao attaches a session through __setDaoSession, the active methods throw
 * DaoException while detached, and the convention fields are kept in step. The key is a primitive
 * long exposed through the Id interface, so there is no "unsaved" null state. A new instance holds
 * id 0 until setId or an insert changes it.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "POI_LAYER".
 */
public class PoiLayer implements Id {

    /**
     * Primitive, so PoiLayerDao always binds it on write and never reads it as null.
     */
    private long id;
    private String image;
    private Integer position;
    private Integer width;
    private Integer height;
    private String name;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PoiLayerDao myDao;

    private Convention convention;

    /**
     * Key the cached convention was loaded for. It stays null until the first load, so a null
     * convention_id makes every getConvention call look up again.
     */
    private transient Long convention__resolvedKey;

    public PoiLayer() {
    }

    public PoiLayer(long id) {
        this.id = id;
    }

    /**
     * Argument order matches PoiLayerDao.readEntity, cursor offsets 0 to 6.
     */
    public PoiLayer(long id, String image, Integer position, Integer width, Integer height, String name, Long convention_id) {
        this.id = id;
        this.image = image;
        this.position = position;
        this.width = width;
        this.height = height;
        this.name = name;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which marks the entity detached.
        myDao = daoSession != null ? daoSession.getPoiLayerDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        // A cache loaded for one key is dropped when convention_id differs. For example, a cache
        // loaded for 2 is reloaded after setConvention_id(4).
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Only the assignments are locked, so the object and its key change together.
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
            // Setting null clears the foreign key, and the resolved key matches so no reload
            // follows.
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
        // myDao is null until __setDaoSession is given a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
