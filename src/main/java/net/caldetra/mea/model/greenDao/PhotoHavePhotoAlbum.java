/*
 * Represents one link row between a Photo and a PhotoAlbum, also tagged with a Convention. The
 * three foreign keys and the id are all nullable Longs. Each to-one getter loads its target
 * through the attached DaoSession only when the stored key differs from the key it last resolved.
 * Each setter updates the object, the id and the resolved key together under the object's lock.
 * delete, update and refresh hand the row to its own DAO and need an attached session.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class PhotoHavePhotoAlbum {

    /**
     * A Long rather than a long, so a new row can exist with no id before insert.
     */
    private Long id;
    private Long Photo_id;
    private Long PhotoAlbum_id;
    private Long convention_id;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PhotoHavePhotoAlbumDao myDao;

    /**
     * The fields share their names with the Photo and PhotoAlbum types. In declarations such as
     * Photo PhotoNew the name means the type; in expressions it means this field.
     */
    private Photo Photo;
    private transient Long Photo__resolvedKey;

    private PhotoAlbum PhotoAlbum;
    private transient Long PhotoAlbum__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public PhotoHavePhotoAlbum() {
    }

    public PhotoHavePhotoAlbum(Long id) {
        this.id = id;
    }

    public PhotoHavePhotoAlbum(Long id, Long Photo_id, Long PhotoAlbum_id, Long convention_id) {
        this.id = id;
        this.Photo_id = Photo_id;
        this.PhotoAlbum_id = PhotoAlbum_id;
        this.convention_id = convention_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the row, so later loads and delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getPhotoHavePhotoAlbumDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPhoto_id() {
        return Photo_id;
    }

    public void setPhoto_id(Long Photo_id) {
        this.Photo_id = Photo_id;
    }

    public Long getPhotoAlbum_id() {
        return PhotoAlbum_id;
    }

    public void setPhotoAlbum_id(Long PhotoAlbum_id) {
        this.PhotoAlbum_id = PhotoAlbum_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Photo getPhoto() {
        Long __key = this.Photo_id;
        // A null Photo_id leaves the resolved key null, so every call goes back to the load path.
        if (Photo__resolvedKey == null || !Photo__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PhotoDao targetDao = daoSession.getPhotoDao();
            Photo PhotoNew = targetDao.load(__key);
            synchronized (this) {
                // Assigns the field, not the type; the field and its key are written together
                // under the lock.
                Photo = PhotoNew;
            	Photo__resolvedKey = __key;
            }
        }
        return Photo;
    }

    public void setPhoto(Photo Photo) {
        synchronized (this) {
            // The parameter shadows the field, which is why this.Photo is needed here.
            this.Photo = Photo;
            // Photo.getId() returns a primitive long that is boxed into Photo_id. For example, a
            // photo with id 5 sets both Photo_id and Photo__resolvedKey to 5, so getPhoto returns
            // it without a load.
            Photo_id = Photo == null ? null : Photo.getId();
            Photo__resolvedKey = Photo_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PhotoAlbum getPhotoAlbum() {
        Long __key = this.PhotoAlbum_id;
        if (PhotoAlbum__resolvedKey == null || !PhotoAlbum__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PhotoAlbumDao targetDao = daoSession.getPhotoAlbumDao();
            PhotoAlbum PhotoAlbumNew = targetDao.load(__key);
            synchronized (this) {
                PhotoAlbum = PhotoAlbumNew;
            	PhotoAlbum__resolvedKey = __key;
            }
        }
        return PhotoAlbum;
    }

    public void setPhotoAlbum(PhotoAlbum PhotoAlbum) {
        synchronized (this) {
            this.PhotoAlbum = PhotoAlbum;
            // As in setPhoto, the album's long id is boxed; passing null clears both the id and
            // the resolved key.
            PhotoAlbum_id = PhotoAlbum == null ? null : PhotoAlbum.getId();
            PhotoAlbum__resolvedKey = PhotoAlbum_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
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
            // The id, the object and its resolved key change together, so getConvention returns
            // this object until convention_id is changed through setConvention_id.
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
        // Checks myDao rather than daoSession; __setDaoSession always sets the two together.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
