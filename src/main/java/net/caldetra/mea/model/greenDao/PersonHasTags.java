/*
 * Holds one PERSON_HAS_TAGS row: a person id string, a tag id, a tag_type string and a convention
 * id, with Tag and Convention objects loaded lazily behind the two numeric ids. PersonHasTagsDao
 * fills the fields and, when it attaches the entity, calls __setDaoSession. The relation getters
 * need that session whenever they must query, and delete, update and refresh always need it;
 * without it they throw DaoException. Each relation caches the loaded object together with the key
 * it was loaded for, and reloads when the id field no longer matches that key.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "PERSON_HAS_TAGS".
 */
public class PersonHasTags {
    /**
     * The four persisted columns, in the order PersonHasTagsDao binds and reads them; any of them
     * may be null, which the DAO stores as SQL NULL.
     */
    private String Person_id;
    private Long Tag_id;
    private String tag_type;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PersonHasTagsDao myDao;

    /**
     * Cached Tag, valid only while tag__resolvedKey equals Tag_id.
     */
    private Tag tag;

    /**
     * Id the cached tag was loaded for; null means unresolved, so a null Tag_id never counts as
     * resolved and goes back to the DAO on each getTag call.
     */
    private transient Long tag__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    public PersonHasTags() {
    }

    public PersonHasTags(String Person_id, Long Tag_id, String tag_type, Long convention_id) {
        this.Person_id = Person_id;
        this.Tag_id = Tag_id;
        this.tag_type = tag_type;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao doubles as the attached flag: passing a null session detaches the entity, after
        // which delete, update, refresh and unresolved relation access throw.
        myDao = daoSession != null ? daoSession.getPersonHasTagsDao() : null;
    }

    public String getPerson_id() {
        return Person_id;
    }

    public void setPerson_id(String Person_id) {
        this.Person_id = Person_id;
    }

    public Long getTag_id() {
        return Tag_id;
    }

    public void setTag_id(Long Tag_id) {
        this.Tag_id = Tag_id;
    }

    public String getTag_type() {
        return tag_type;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Tag getTag() {
        Long __key = this.Tag_id;
        // Reloads only when the foreign key has changed since the last load; for example, after
        // setTag_id(7) with tag 5 cached, the next call loads id 7.
        if (tag__resolvedKey == null || !tag__resolvedKey.equals(__key)) {
            __throwIfDetached();
            TagDao targetDao = daoSession.getTagDao();
            Tag tagNew = targetDao.load(__key);
            // The object and its key are set together under the lock, so a reader never sees a tag
            // paired with the wrong key; the load itself runs outside the lock.
            synchronized (this) {
                tag = tagNew;
            	tag__resolvedKey = __key;
            }
        }
        return tag;
    }

    public void setTag(Tag tag) {
        synchronized (this) {
            this.tag = tag;
            // Keeps the foreign key in step with the object and marks it resolved, so getTag
            // returns this instance without a query; a null tag clears both the object and the
            // key.
            Tag_id = tag == null ? null : tag.getId();
            tag__resolvedKey = Tag_id;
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
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
