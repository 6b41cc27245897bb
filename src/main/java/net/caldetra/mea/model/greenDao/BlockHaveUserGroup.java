/*
 * Represents one row pairing a block with a user group inside a convention, stored as three
 * nullable foreign ids. The getters for Block, UserGroup and Convention fetch the related object
 * through the DaoSession the first time, or again once the stored id differs from the one last
 * fetched, and cache it. The setters write the object and its id together. __setDaoSession
 * supplies the session and this type's DAO, which the relation getters and the delete, update and
 * refresh methods all require.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/** 
 * Entity linking a block to a user group.
 */
public class BlockHaveUserGroup {

    private Long id;
    private Long Block_id;
    private Long UserGroup_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockHaveUserGroupDao myDao;

    /**
     * Related objects are caches kept in step with the ids through the matching __resolvedKey
     * fields.
     */
    private Block Block;
    private transient Long Block__resolvedKey;

    private UserGroup UserGroup;
    private transient Long UserGroup__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;


    public BlockHaveUserGroup() {
    }

    public BlockHaveUserGroup(Long id) {
        this.id = id;
    }

    public BlockHaveUserGroup(Long id, Long Block_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Block_id = Block_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, detaching the entity.
        myDao = daoSession != null ? daoSession.getBlockHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBlock_id() {
        return Block_id;
    }

    /**
     * Setting only the id does not clear the cached Block; getBlock reloads on its next call
     * because the ids no longer match.
     */
    public void setBlock_id(Long Block_id) {
        this.Block_id = Block_id;
    }

    public Long getUserGroup_id() {
        return UserGroup_id;
    }

    public void setUserGroup_id(Long UserGroup_id) {
        this.UserGroup_id = UserGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Block getBlock() {
        Long __key = this.Block_id;
        // Reloads when no key is resolved or the resolved key differs from Block_id; e.g. after
        // setBlock_id(9) on an entity resolved for 3, the next call loads 9.
        if (Block__resolvedKey == null || !Block__resolvedKey.equals(__key)) {
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            Block BlockNew = targetDao.load(__key);
            // The lock covers just the paired assignment of object and key, not the DAO load.
            synchronized (this) {
                Block = BlockNew;
            	Block__resolvedKey = __key;
            }
        }
        return Block;
    }

    public void setBlock(Block Block) {
        synchronized (this) {
            this.Block = Block;
            // The stored id follows the passed object, and marking it resolved stops the getter
            // from reloading; passing null sets both to null.
            Block_id = Block == null ? null : Block.getId();
            Block__resolvedKey = Block_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = this.UserGroup_id;
        // Same rule as getBlock, keyed on UserGroup_id.
        if (UserGroup__resolvedKey == null || !UserGroup__resolvedKey.equals(__key)) {
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            UserGroup UserGroupNew = targetDao.load(__key);
            synchronized (this) {
                UserGroup = UserGroupNew;
            	UserGroup__resolvedKey = __key;
            }
        }
        return UserGroup;
    }

    public void setUserGroup(UserGroup UserGroup) {
        synchronized (this) {
            this.UserGroup = UserGroup;
            UserGroup_id = UserGroup == null ? null : UserGroup.getId();
            UserGroup__resolvedKey = UserGroup_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same rule, keyed on convention_id.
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

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires a DAO; the entity is removed through this type's DAO.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // Raised for entities never given a session or given a null one.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
