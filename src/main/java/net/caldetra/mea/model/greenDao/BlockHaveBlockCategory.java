/*
 * Holds one link row tying a block, a block category and a convention together by their ids, plus
 * a lazily resolved object for each. Each to-one getter compares the current id with the id it
 * last resolved and reloads through the session's DAO only when they differ. Each setter stores
 * the object and its id together, so no reload follows. The session and this type's own DAO arrive
 * through __setDaoSession; relation loads and the delete, update and refresh calls all need it to
 * have been called with a non-null session.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/** 
 * Entity linking a block to a block category.
 */
public class BlockHaveBlockCategory {

    /**
     * Foreign ids are nullable Longs; the related objects below are derived from them.
     */
    private Long id;
    private Long Block_id;
    private Long BlockCategory_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockHaveBlockCategoryDao myDao;

    private Block Block;
    /**
     * Id the cached Block was loaded for. It is transient like the session fields, so a
     * deserialized copy starts unresolved and detached.
     */
    private transient Long Block__resolvedKey;

    private BlockCategory BlockCategory;
    private transient Long BlockCategory__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;


    public BlockHaveBlockCategory() {
    }

    public BlockHaveBlockCategory(Long id) {
        this.id = id;
    }

    public BlockHaveBlockCategory(Long id, Long Block_id, Long BlockCategory_id, Long convention_id) {
        this.id = id;
        this.Block_id = Block_id;
        this.BlockCategory_id = BlockCategory_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity by clearing myDao as well, after which relation loads
        // and active operations throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBlockHaveBlockCategoryDao() : null;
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
     * Changing the id alone leaves the cached Block in place; the next getBlock call sees the id
     * differ from Block__resolvedKey and reloads.
     */
    public void setBlock_id(Long Block_id) {
        this.Block_id = Block_id;
    }

    public Long getBlockCategory_id() {
        return BlockCategory_id;
    }

    public void setBlockCategory_id(Long BlockCategory_id) {
        this.BlockCategory_id = BlockCategory_id;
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
        // A load happens when nothing is resolved yet or the id changed, e.g. resolved for 5 while
        // Block_id is now 7. A null Block_id never counts as resolved, so each call goes back to
        // the DAO.
        if (Block__resolvedKey == null || !Block__resolvedKey.equals(__key)) {
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            Block BlockNew = targetDao.load(__key);
            // Only the final assignment is synchronized; the load above runs without the lock, and
            // the object and its key are published as one pair.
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
            // The id is taken from the object and recorded as resolved, so the getter returns this
            // object without a database load; null clears both.
            Block_id = Block == null ? null : Block.getId();
            Block__resolvedKey = Block_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public BlockCategory getBlockCategory() {
        Long __key = this.BlockCategory_id;
        // Same lazy rule as getBlock, keyed on BlockCategory_id.
        if (BlockCategory__resolvedKey == null || !BlockCategory__resolvedKey.equals(__key)) {
            __throwIfDetached();
            BlockCategoryDao targetDao = daoSession.getBlockCategoryDao();
            BlockCategory BlockCategoryNew = targetDao.load(__key);
            synchronized (this) {
                BlockCategory = BlockCategoryNew;
            	BlockCategory__resolvedKey = __key;
            }
        }
        return BlockCategory;
    }

    public void setBlockCategory(BlockCategory BlockCategory) {
        synchronized (this) {
            this.BlockCategory = BlockCategory;
            BlockCategory_id = BlockCategory == null ? null : BlockCategory.getId();
            BlockCategory__resolvedKey = BlockCategory_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same lazy rule, keyed on convention_id.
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
        // Throws DaoException when the entity has no DAO; otherwise the work is delegated to this
        // type's DAO.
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
        // myDao is null until __setDaoSession receives a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
