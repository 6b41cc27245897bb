/*
 * Holds one post row mapped through greenDAO, with plain columns for text, image size, likes and
 * timestamp, plus foreign keys to a root post, a parent post, a person, a wall and a convention.
 * Each foreign key has a paired object field and a resolved-key field that caches the loaded
 * object until the key column changes. Relation getters and the delete, update and refresh calls
 * need a session attached first through __setDaoSession, otherwise they throw DaoException.
 * Relation setters update the object, its key column and the cache key together under the instance
 * lock.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

public class WoiPost implements Id{

    private long id;
    private String text;
    private String image;
    private Double imageHeight;
    private Double imageWidth;
    private String imagePreview;
    private Integer likes;
    private Integer commentsCount;
    private Long unixTs;
    private Boolean likeable;
    /**
     * rootId and parentId both point to other rows of this same post table, which getRoot and
     * getParent load through the post DAO.
     */
    private Long rootId;
    private Long parentId;
    /**
     * A String key, unlike the other Long foreign keys, so the person relation is looked up and
     * cached by text value.
     */
    private String Person_id;
    private Long WallOfIdea_id;

    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WoiPostDao myDao;

    private Convention convention;
    /**
     * Each transient resolved-key field holds the key last loaded or set for its relation. It is
     * compared against the current key column to decide whether the cached object is still valid.
     */
    private transient Long convention__resolvedKey;

    private WoiPost root;
    private transient Long root__resolvedKey;

    private WoiPost parent;
    private transient Long parent__resolvedKey;

    private Person person;
    private transient String person__resolvedKey;

    private WallOfIdea wallOfIdea;
    private transient Long wallOfIdea__resolvedKey;


    /**
     * Leaves every field unset and the entity detached until a session is attached.
     */
    public WoiPost() {
    }

    public WoiPost(long id) {
        this.id = id;
    }

    /**
     * Fills every column but no relation objects or cache keys, so the first call to each relation
     * getter goes to the DAO.
     */
    public WoiPost(long id, String text, String image, Double imageHeight, Double imageWidth, String imagePreview, Integer likes, Integer commentsCount, Long unixTs, Boolean likeable, Long rootId, Long parentId, String Person_id, Long WallOfIdea_id, Long convention_id) {
        this.id = id;
        this.text = text;
        this.image = image;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.imagePreview = imagePreview;
        this.likes = likes;
        this.commentsCount = commentsCount;
        this.unixTs = unixTs;
        this.likeable = likeable;
        this.rootId = rootId;
        this.parentId = parentId;
        this.Person_id = Person_id;
        this.WallOfIdea_id = WallOfIdea_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session here so the two stay in step; passing null detaches
        // the entity and makes later DAO calls throw.
        myDao = daoSession != null ? daoSession.getWoiPostDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Double getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Double imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Double getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Double imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImagePreview() {
        return imagePreview;
    }

    public void setImagePreview(String imagePreview) {
        this.imagePreview = imagePreview;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Long getUnixTs() {
        return unixTs;
    }

    public void setUnixTs(Long unixTs) {
        this.unixTs = unixTs;
    }

    public Boolean getLikeable() {
        return likeable;
    }

    public void setLikeable(Boolean likeable) {
        this.likeable = likeable;
    }

    public Long getRootId() {
        return rootId;
    }

    public void setRootId(Long rootId) {
        this.rootId = rootId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getPerson_id() {
        return Person_id;
    }

    public void setPerson_id(String Person_id) {
        this.Person_id = Person_id;
    }

    public Long getWallOfIdea_id() {
        return WallOfIdea_id;
    }

    public void setWallOfIdea_id(Long WallOfIdea_id) {
        this.WallOfIdea_id = WallOfIdea_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public WoiPost getRoot() {
        Long __key = this.rootId;
        // Reloads when nothing is cached yet or when rootId changed since the last load, e.g.
        // cached key 5 with rootId now 7 loads post 7. With rootId null the cache key is stored as
        // null, so every call takes this branch again.
        if (root__resolvedKey == null || !root__resolvedKey.equals(__key)) {
            // Checks myDao rather than daoSession; both are set together in __setDaoSession, so a
            // non-null myDao means the session used next is non-null.
            __throwIfDetached();
            WoiPostDao targetDao = daoSession.getWoiPostDao();
            // The load runs outside the lock; only the two assignments below are grouped, so
            // another thread reading under the lock sees a matching object and key.
            WoiPost rootNew = targetDao.load(__key);
            synchronized (this) {
                root = rootNew;
            	root__resolvedKey = __key;
            }
        }
        return root;
    }

    public void setRoot(WoiPost root) {
        synchronized (this) {
            this.root = root;
            // Copies the post's id into rootId and marks it resolved, so a later getRoot returns
            // this same object without a database load; null clears the key.
            rootId = root == null ? null : root.getId();
            root__resolvedKey = rootId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WoiPost getParent() {
        Long __key = this.parentId;
        // Same cache rule as getRoot, keyed on parentId.
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            WoiPostDao targetDao = daoSession.getWoiPostDao();
            WoiPost parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
            	parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    public void setParent(WoiPost parent) {
        synchronized (this) {
            this.parent = parent;
            parentId = parent == null ? null : parent.getId();
            parent__resolvedKey = parentId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        String __key = this.Person_id;
        // Compared with equals on the String key, so an equal string held in a different object
        // still counts as a cache hit.
        if (person__resolvedKey == null || !person__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            Person personNew = targetDao.load(__key);
            synchronized (this) {
                person = personNew;
            	person__resolvedKey = __key;
            }
        }
        return person;
    }

    public void setPerson(Person person) {
        synchronized (this) {
            this.person = person;
            // The key comes from getID on Person and is stored in the String column.
            Person_id = person == null ? null : person.getID();
            person__resolvedKey = Person_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WallOfIdea getWallOfIdea() {
        Long __key = this.WallOfIdea_id;
        // Same reload rule as getRoot, keyed on WallOfIdea_id.
        if (wallOfIdea__resolvedKey == null || !wallOfIdea__resolvedKey.equals(__key)) {
            __throwIfDetached();
            WallOfIdeaDao targetDao = daoSession.getWallOfIdeaDao();
            WallOfIdea wallOfIdeaNew = targetDao.load(__key);
            synchronized (this) {
                wallOfIdea = wallOfIdeaNew;
            	wallOfIdea__resolvedKey = __key;
            }
        }
        return wallOfIdea;
    }

    public void setWallOfIdea(WallOfIdea wallOfIdea) {
        synchronized (this) {
            this.wallOfIdea = wallOfIdea;
            WallOfIdea_id = wallOfIdea == null ? null : wallOfIdea.getId();
            wallOfIdea__resolvedKey = WallOfIdea_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same reload rule as getRoot, keyed on convention_id.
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
            // As with the other setters, the cache key is set to the new id so getConvention will
            // not reload until convention_id changes.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        // Removes this row through the DAO attached by __setDaoSession; the in-memory object and
        // its cached relations are left as they are.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        // Writes the current field values back through the attached DAO.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        // Overwrites this object's columns with the stored row through the attached DAO.
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // Detached means no DAO is set: the entity was never given a session, or was given a null
        // one.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
