package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Album entity with a primitive long id, nullable convention reference and a lazily loaded list of
 * links to photos.
 */
public class PhotoAlbum implements Id{

    private long id;
    private String name;
    private Integer position;
    private Long convention_id;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PhotoAlbumDao myDao;

    private Convention convention;
    /**
     * Cache key for the convention; compared with convention_id by equals on every getConvention
     * call.
     */
    private transient Long convention__resolvedKey;

    private List<PhotoHavePhotoAlbum> hasPhoto;

    public PhotoAlbum() {
    }

    public PhotoAlbum(long id) {
        this.id = id;
    }

    public PhotoAlbum(long id, String name, Integer position, Long convention_id) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.convention_id = convention_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPhotoAlbumDao() : null;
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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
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
        // Reloads when nothing has been resolved yet or when convention_id changed since the last
        // load.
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
            // Setting the object updates the foreign key and marks it resolved, so no query runs
            // on the next get.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PhotoHavePhotoAlbum> getHasPhoto() {
        // Queried by this album's id on first access, then cached until resetHasPhoto; changes
        // must go through the PhotoHavePhotoAlbum entities.
        if (hasPhoto == null) {
            __throwIfDetached();
            PhotoHavePhotoAlbumDao targetDao = daoSession.getPhotoHavePhotoAlbumDao();
            List<PhotoHavePhotoAlbum> hasPhotoNew = targetDao._queryPhotoAlbum_HasPhoto(id);
            synchronized (this) {
                // Rechecked under the lock so the first published list wins when two threads load
                // together.
                if(hasPhoto == null) {
                    hasPhoto = hasPhotoNew;
                }
            }
        }
        return hasPhoto;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHasPhoto() {
        hasPhoto = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException when no session is attached rather than failing on a null myDao.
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
