/*
 * Holds one row of the "WALL_OF_IDEA" table together with a lazily loaded Convention. Once the DAO
 * attaches a session through __setDaoSession, the entity can load its Convention on demand and can
 * delete, update or refresh itself. convention__resolvedKey records which convention_id the cached
 * Convention belongs to. getConvention reloads only when that key differs from the current
 * convention_id. setConvention keeps the id, the object and the resolved key in step, so no reload
 * follows.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "WALL_OF_IDEA".
 */
public class WallOfIdea implements Id {

    private long id;
    private String name;
    /**
     * Boolean, not boolean, so "unset" (null) is kept separate from false.
     */
    private Boolean anonymousAllowed;
    private String info;
    private Boolean sharePicturesAllowed;
    private Boolean commentsEnabled;
    private Boolean likeListEnabled;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WallOfIdeaDao myDao;

    /**
     * The cached related object. It is valid only while convention__resolvedKey equals
     * convention_id.
     */
    private Convention convention;

    /**
     * Null until the first load or setConvention. Comparing it with convention_id detects a
     * changed key.
     */
    private transient Long convention__resolvedKey;

    public WallOfIdea() {
    }

    public WallOfIdea(long id) {
        this.id = id;
    }

    public WallOfIdea(long id, String name, Boolean anonymousAllowed, String info, Boolean sharePicturesAllowed, Boolean commentsEnabled, Boolean likeListEnabled, Long convention_id) {
        this.id = id;
        this.name = name;
        this.anonymousAllowed = anonymousAllowed;
        this.info = info;
        this.sharePicturesAllowed = sharePicturesAllowed;
        this.commentsEnabled = commentsEnabled;
        this.likeListEnabled = likeListEnabled;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, which makes the active methods below throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getWallOfIdeaDao() : null;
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

    public Boolean getAnonymousAllowed() {
        return anonymousAllowed;
    }

    public void setAnonymousAllowed(Boolean anonymousAllowed) {
        this.anonymousAllowed = anonymousAllowed;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Boolean getSharePicturesAllowed() {
        return sharePicturesAllowed;
    }

    public void setSharePicturesAllowed(Boolean sharePicturesAllowed) {
        this.sharePicturesAllowed = sharePicturesAllowed;
    }

    public Boolean getCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsEnabled(Boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public Boolean getLikeListEnabled() {
        return likeListEnabled;
    }

    public void setLikeListEnabled(Boolean likeListEnabled) {
        this.likeListEnabled = likeListEnabled;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    /**
     * Changing the raw key does not clear the cached Convention. The next getConvention call sees
     * the key mismatch and reloads.
     */
    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Example: with convention_id 5 and no resolved key, the first call loads Convention 5 and
        // records 5. Later calls return the cache until convention_id changes, say to 6, which
        // triggers a load of 6.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // Loading needs the session, so a detached entity fails here before any query is run.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Only the two assignments are synchronized, so the cached object and its key are
            // updated together as a pair.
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
            // Derives the foreign key from the object: null clears it, otherwise it takes the
            // convention's id.
            convention_id = convention == null ? null : convention.getId();
            // Marks the new value as already resolved, so getConvention returns this object
            // without querying the database.
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Checking first turns a missing session into a DaoException instead of a
        // NullPointerException on myDao.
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
        // myDao is null until a session has been set, or after __setDaoSession(null).
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
