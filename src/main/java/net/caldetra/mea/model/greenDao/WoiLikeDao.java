/*
 * Moves WoiLike objects to and from the WOI_LIKE table on top of greenDAO's AbstractDao, and adds
 * deep loading that joins each like to its convention row in one query. bindValues writes the five
 * columns in order, readEntity reads them back by cursor offset, and the nullable id lets SQLite
 * pick the key on insert before updateKeyAfterInsert copies it back. The deep methods share a
 * cached SELECT whose column order matches the offsets loadCurrentDeep reads, and they use the
 * DaoSession from the two-argument constructor, which is also handed to each attached entity.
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

/** 
 * DAO for table "WOI_LIKE".
*/
public class WoiLikeDao extends AbstractDao<WoiLike, Long> {

    public static final String TABLENAME = "WOI_LIKE";

    /**
     * Properties of entity WoiLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the cursor offsets in readEntity and, plus one, the bind indexes in
         * bindValues; the id is a nullable Long, unlike the primitive ids of WallOfIdeaDao and
         * WoiPostDao.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PostId = new Property(1, Long.class, "postId", false, "POST_ID");
        public final static Property WallId = new Property(2, Long.class, "wallId", false, "WALL_ID");
        public final static Property PersonId = new Property(3, String.class, "personId", false, "PERSON_ID");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; getSelectDeep and loadCurrentDeep call through it.
     */
    private DaoSession daoSession;

    public WoiLikeDao(DaoConfig config) {
        super(config);
    }
    
    public WoiLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL, so an insert without an id gets a row id chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"WOI_LIKE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"POST_ID\" INTEGER," + // 1: postId
                "\"WALL_ID\" INTEGER," + // 2: wallId
                "\"PERSON_ID\" TEXT," + // 3: personId
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WOI_LIKE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WoiLike entity) {
        // Clearing first turns each skipped null field into NULL instead of the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound is what lets SQLite assign the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long postId = entity.getPostId();
        if (postId != null) {
            stmt.bindLong(2, postId);
        }
 
        Long wallId = entity.getWallId();
        if (wallId != null) {
            stmt.bindLong(3, wallId);
        }
 
        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(4, personId);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WoiLike entity) {
        // Same bindings for the plain Android SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long postId = entity.getPostId();
        if (postId != null) {
            stmt.bindLong(2, postId);
        }
 
        Long wallId = entity.getWallId();
        if (wallId != null) {
            stmt.bindLong(3, wallId);
        }
 
        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(4, personId);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void attachEntity(WoiLike entity) {
        super.attachEntity(entity);
        // Gives the entity its session after the base attach step, so getConvention, delete,
        // update and refresh stop throwing.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WoiLike readEntity(Cursor cursor, int offset) {
        // offset lets this read a like whose columns start anywhere in a wider row; every column
        // maps NULL to null.
        WoiLike entity = new WoiLike( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // postId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // wallId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // personId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WoiLike entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPostId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWallId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPersonId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WoiLike entity, long rowId) {
        // Stores the id SQLite assigned, e.g. row 12 for a like inserted with a null id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WoiLike entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WoiLike entity) {
        // True once an id is set or written back after insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Built once and reused; it lists this table's 5 columns as T, then the convention columns as
     * T0, and ends in a space so a WHERE clause can follow directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM WOI_LIKE T");
            // LEFT JOIN keeps likes with a NULL or unmatched CONVENTION_ID, with every T0 column
            // NULL for them.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected WoiLike loadCurrentDeep(Cursor cursor, boolean lock) {
        WoiLike entity = loadCurrent(cursor, 0, lock);
        // With 5 like columns, the convention columns start at offset 5.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also rewrites convention_id and the resolved key, so the row's own
        // CONVENTION_ID is replaced by the id of whatever loadCurrentOther returned, or by null if
        // it returned null.
        entity.setConvention(convention);

        return entity;    
    }

    public WoiLike loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without a query.
        if (key == null) {
            return null;
        }

        // Adds an equality test on T's primary key with a placeholder; the key is bound as its
        // decimal string.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null; more than one throws IllegalStateException naming the count.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed on every path, including the early return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<WoiLike> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<WoiLike> list = new ArrayList<WoiLike>(count);
        
        if (cursor.moveToFirst()) {
            // One lock around the whole loop, so each row loads with lock false; finally unlocks
            // even if a row throws, and an empty cursor returns an empty list without locking.
            if (identityScope != null) {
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
        // Leaves the cursor open for the caller.
        return list;
    }
    
    protected List<WoiLike> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<WoiLike> queryDeep(String where, String... selectionArg) {
        // where follows the trailing space of the deep SELECT, so it must start with its own
        // keyword, e.g. WHERE T."WALL_ID"=? with one argument, and use the aliases T and T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
