/*
 * Holds one row of the news table as an object with a primitive long id, nullable content and flag
 * fields, and a link to a Convention; it meets the Id interface through getId. When the DAO
 * attaches the entity, __setDaoSession stores the session and the NewsDao that getConvention,
 * delete, update and refresh use. On a detached instance those calls throw DaoException. The
 * Convention is loaded on demand and cached together with the key it came from, so changing
 * convention_id makes the next access load it again.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "news".
 */
public class News implements Id {

    /**
     * Primitive, so it is never null and stays 0 until it is set.
     */
    private long id;
    private String title;
    private String teaser;
    private String text;
    private Boolean isRead;
    private Boolean isSticky;
    private String author;
    private String photoTitle;
    private String photoPath;
    private String thumbnailPath;
    private String source;
    private Boolean needSync;
    private Long unix_ts;
    /**
     * Foreign key into the convention table; null when there is no link.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NewsDao myDao;

    /**
     * Cached related object; it is valid only while convention__resolvedKey equals convention_id.
     */
    private Convention convention;

    /**
     * Key that the cached convention belongs to; null until a convention is resolved or set.
     */
    private transient Long convention__resolvedKey;

    public News() {
    }

    public News(long id) {
        this.id = id;
    }

    public News(long id, String title, String teaser, String text, Boolean isRead, Boolean isSticky, String author, String photoTitle, String photoPath, String thumbnailPath, String source, Boolean needSync, Long unix_ts, Long convention_id) {
        this.id = id;
        this.title = title;
        this.teaser = teaser;
        this.text = text;
        this.isRead = isRead;
        this.isSticky = isSticky;
        this.author = author;
        this.photoTitle = photoTitle;
        this.photoPath = photoPath;
        this.thumbnailPath = thumbnailPath;
        this.source = source;
        this.needSync = needSync;
        this.unix_ts = unix_ts;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, and the active operations then throw.
        myDao = daoSession != null ? daoSession.getNewsDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsSticky() {
        return isSticky;
    }

    public void setIsSticky(Boolean isSticky) {
        this.isSticky = isSticky;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getUnix_ts() {
        return unix_ts;
    }

    public void setUnix_ts(Long unix_ts) {
        this.unix_ts = unix_ts;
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
        // Reload test: if the cache holds key 3 and convention_id has since changed to 8, the keys
        // differ and key 8 is loaded. A null convention_id keeps the resolved key null, so each
        // call looks it up again.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            // The load runs outside the lock; only the assignment of object and key below is
            // synchronized, on the same lock that setConvention uses.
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
            // Updates the foreign key and the resolved key from the object, so the next
            // getConvention returns it without a query; passing null clears the link.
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
        // myDao is null until __setDaoSession receives a session, and becomes null again if it
        // later receives null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
