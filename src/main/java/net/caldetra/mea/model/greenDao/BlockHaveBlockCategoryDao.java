/*
 * Maps rows of the Block_have_BlockCategory table, each tying a block id, a block category id and
 * a convention id together, to BlockHaveBlockCategory objects and back through greenDAO's
 * AbstractDao. Plain loads and saves go through bindValues and readEntity, whose column positions
 * must stay in the order createTable declares. The deep path builds one cached SELECT that LEFT
 * JOINs the block, category and convention tables, and loadCurrentDeep walks the joined row by
 * offsets to fill the three linked objects. The DaoSession from the two-argument constructor
 * supplies the other DAOs for those joins and is attached to each loaded entity.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import java.util.ArrayList;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "Block_have_BlockCategory".
*/
public class BlockHaveBlockCategoryDao extends AbstractDao<BlockHaveBlockCategory, Long> {

    public static final String TABLENAME = "Block_have_BlockCategory";

    /**
     * Properties of entity BlockHaveBlockCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor positions readEntity uses and, plus one, the statement
         * slots bindValues uses; Id maps to "_id", the INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Block_id = new Property(1, Long.class, "Block_id", false, "BLOCK_ID");
        public final static Property BlockCategory_id = new Property(2, Long.class, "BlockCategory_id", false, "BLOCK_CATEGORY_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument form it stays null, and
     * getSelectDeep and loadCurrentDeep read through it.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryBlock_HaveBlockCategory and then reused, with only its
     * parameter changed per call.
     */
    private Query<BlockHaveBlockCategory> block_HaveBlockCategoryQuery;

    public BlockHaveBlockCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public BlockHaveBlockCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not raise an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Block_have_BlockCategory\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BLOCK_ID\" INTEGER," + // 1: Block_id
                "\"BLOCK_CATEGORY_ID\" INTEGER," + // 2: BlockCategory_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Block_have_BlockCategory\"";
        db.execSQL(sql);
    }

    /**
     * Slots are one-based and follow createTable's column order, so slot 1 is _id and slot 4 is
     * CONVENTION_ID. clearBindings resets every slot to NULL first, which is how a null field gets
     * written: it is simply not bound. A null id thus inserts NULL into the INTEGER PRIMARY KEY
     * and SQLite assigns the row id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BlockHaveBlockCategory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Block_id = entity.getBlock_id();
        if (Block_id != null) {
            stmt.bindLong(2, Block_id);
        }
 
        Long BlockCategory_id = entity.getBlockCategory_id();
        if (BlockCategory_id != null) {
            stmt.bindLong(3, BlockCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Same binding on Android's SQLiteStatement; keep it in step with the DatabaseStatement form.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BlockHaveBlockCategory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Block_id = entity.getBlock_id();
        if (Block_id != null) {
            stmt.bindLong(2, Block_id);
        }
 
        Long BlockCategory_id = entity.getBlockCategory_id();
        if (BlockCategory_id != null) {
            stmt.bindLong(3, BlockCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Besides the base class registration, hands the entity this DAO's session so its own
     * session-bound calls can work.
     */
    @Override
    protected final void attachEntity(BlockHaveBlockCategory entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is where this table's columns start in the cursor row, 0 for a plain query; the key
     * is the first of them.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Every column is null-checked first so a SQL NULL comes back as a Java null rather than a
     * number.
     */
    @Override
    public BlockHaveBlockCategory readEntity(Cursor cursor, int offset) {
        BlockHaveBlockCategory entity = new BlockHaveBlockCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Block_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // BlockCategory_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /**
     * Overwrites an existing instance in place instead of creating one, reading the same offsets
     * as the constructing form.
     */
    @Override
    public void readEntity(Cursor cursor, BlockHaveBlockCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlock_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBlockCategory_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /**
     * Copies the row id SQLite assigned into the entity, so one inserted with a null id ends up
     * holding its real key.
     */
    @Override
    protected final Long updateKeyAfterInsert(BlockHaveBlockCategory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BlockHaveBlockCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey this dereferences the entity, so it must not be passed null.
     */
    @Override
    public boolean hasKey(BlockHaveBlockCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "haveBlockCategory" to-many relationship of Block. */
    public List<BlockHaveBlockCategory> _queryBlock_HaveBlockCategory(Long Block_id) {
        synchronized (this) {
            // The lock only guards the one-time build so two threads do not both create the query;
            // running it happens outside the lock.
            if (block_HaveBlockCategoryQuery == null) {
                QueryBuilder<BlockHaveBlockCategory> queryBuilder = queryBuilder();
                // eq(null) stands in for parameter 0; the real Block_id is set on each call below.
                queryBuilder.where(Properties.Block_id.eq(null));
                block_HaveBlockCategoryQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setParameter here cannot alter the
        // value another thread is using.
        Query<BlockHaveBlockCategory> query = block_HaveBlockCategoryQuery.forCurrentThread();
        query.setParameter(0, Block_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order T, T0, T1, T2 fixes the cursor offsets loadCurrentDeep reads; adding or
            // reordering a join means changing both places.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBlockDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getBlockCategoryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM Block_have_BlockCategory T");
            // LEFT JOIN keeps a link row even when its block, category or convention row is
            // missing; those joined columns then come back NULL.
            builder.append(" LEFT JOIN blocks T0 ON T.\"BLOCK_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN BLOCK_CATEGORY T1 ON T.\"BLOCK_CATEGORY_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected BlockHaveBlockCategory loadCurrentDeep(Cursor cursor, boolean lock) {
        // This table's four columns sit at positions 0 to 3, so the block's columns start at
        // offset 4; each later offset adds the previous table's column count, e.g. the category
        // starts at 4 plus the block column count.
        BlockHaveBlockCategory entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Block Block = loadCurrentOther(daoSession.getBlockDao(), cursor, offset);
        entity.setBlock(Block);
        offset += daoSession.getBlockDao().getAllColumns().length;

        BlockCategory BlockCategory = loadCurrentOther(daoSession.getBlockCategoryDao(), cursor, offset);
        entity.setBlockCategory(BlockCategory);
        offset += daoSession.getBlockCategoryDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public BlockHaveBlockCategory loadDeep(Long key) {
        // assertSinglePk rejects a table with more than one key column; a null key returns null
        // without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder on the key column under alias T; the key is
        // then bound as text through keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row for the key raises IllegalStateException
            // with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no identity scope lock is held here, so loadCurrent takes it
            // itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<BlockHaveBlockCategory> loadAllDeepFromCursor(Cursor cursor) {
        // List and identity scope are sized from the row count up front; an empty cursor returns
        // an empty list without locking.
        int count = cursor.getCount();
        List<BlockHaveBlockCategory> list = new ArrayList<BlockHaveBlockCategory>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope lock is held across the whole loop, which is why loadCurrentDeep gets
                // lock false; finally releases it even if a row fails to read.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<BlockHaveBlockCategory> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<BlockHaveBlockCategory> queryDeep(String where, String... selectionArg) {
        // where is appended right after the SELECT's trailing space, so it must carry its own
        // WHERE keyword; its ? placeholders are filled from selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
