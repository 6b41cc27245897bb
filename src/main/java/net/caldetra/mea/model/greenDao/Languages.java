/*
 * Holds one LANGUAGES row: a nullable id, the language text, the isActive and isDefault flags, and
 * a convention_id that links to a Convention. Once the DAO attaches a session through
 * __setDaoSession, getConvention loads the linked Convention on demand and caches it against the
 * key it was loaded for. delete, update and refresh forward to the entity's own LanguagesDao.
 * Without a session, an object can still be read and changed, but those three calls and a
 * getConvention that needs a lookup throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "LANGUAGES".
 */
public class Languages {

    private Long id;
    private String language;
    private Boolean isActive;
    private Boolean isDefault;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LanguagesDao myDao;

    private Convention convention;

    /**
     * Records which convention_id the cached convention belongs to; when it differs from the
     * current convention_id, getConvention loads again.
     */
    private transient Long convention__resolvedKey;

    public Languages() {
    }

    public Languages(Long id) {
        this.id = id;
    }

    public Languages(Long id, String language, Boolean isActive, Boolean isDefault, Long convention_id) {
        this.id = id;
        this.language = language;
        this.isActive = isActive;
        this.isDefault = isDefault;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which is the field that __throwIfDetached checks.
        myDao = daoSession != null ? daoSession.getLanguagesDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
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
        // Whether to reload is decided by key, not by a null object. For example, with a
        // convention cached for key 3, calling setConvention_id(5) makes the next call load key 5.
        // While convention_id is null the cached key also stays null, so each call goes through
        // the lookup again.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The database lookup runs outside the lock; only the assignment of object and key is
            // locked, so the two are always replaced together.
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
            // Keeps the foreign key and the cached object consistent. Passing a Convention copies
            // its id into convention_id, and passing null clears it. Marking the key resolved
            // stops getConvention from querying again.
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
        // myDao is null until a session is attached, for example for an object built with new that
        // was never inserted or loaded.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
