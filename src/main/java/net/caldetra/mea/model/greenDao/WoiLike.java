/*
 * Holds one like record, with post, wall and person ids plus a convention id, and resolves the
 * matching Convention lazily through the DaoSession. A DAO attaches the entity by calling
 * __setDaoSession; until then getConvention, delete, update and refresh throw DaoException. The
 * pair convention_id and convention__resolvedKey decides when the cached Convention is stale.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "WOI_LIKE".
 */
public class WoiLike {

    private Long id;
    private Long postId;
    private Long wallId;
    private String personId;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WoiLikeDao myDao;

    /**
     * Cached target of convention_id, filled by getConvention or setConvention.
     */
    private Convention convention;

    /**
     * The convention_id the cached convention was loaded for; getConvention reloads whenever the
     * two differ.
     */
    private transient Long convention__resolvedKey;

    public WoiLike() {
    }

    public WoiLike(Long id) {
        this.id = id;
    }

    public WoiLike(Long id, Long postId, Long wallId, String personId, Long convention_id) {
        this.id = id;
        this.postId = postId;
        this.wallId = wallId;
        this.personId = personId;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, which detaches the entity again.
        myDao = daoSession != null ? daoSession.getWoiLikeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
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
        // For example, after convention 3 was resolved, setConvention_id(5) makes the keys differ
        // and the next call loads 5; the load runs outside the lock and only the two assignments
        // are synchronized.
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
            // Keeping the id and resolved key equal means a non-null convention set here is
            // returned by the next getConvention without a query.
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
        // myDao is non-null only after __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
