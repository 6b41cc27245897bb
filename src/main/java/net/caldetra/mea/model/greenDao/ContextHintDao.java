/*
 * Maps ContextHint entities to the CONTEXT_HINT table for greenDAO. It creates and drops the
 * table, binds the eleven fields to statement parameters, and rebuilds entities from cursor rows,
 * with positions fixed by the Properties ordinals. Booleans travel as INTEGER 1 or 0, and the
 * primitive id is always written and read without null checks. Attached entities receive the
 * DaoSession for their convention lookup. The deep-load methods join each hint with its Convention
 * in one cached query and build both objects from the same cursor row.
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
 * DAO for table "CONTEXT_HINT".
*/
public class ContextHintDao extends AbstractDao<ContextHint, Long> {

    public static final String TABLENAME = "CONTEXT_HINT";

    /**
     * Properties of entity ContextHint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 must match the column order in createTable, the parameter indexes in
         * bindValues (ordinal plus one) and the offsets in readEntity. id uses long.class because
         * the entity field is a primitive.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Cooldown = new Property(1, Integer.class, "cooldown", false, "COOLDOWN");
        public final static Property Start = new Property(2, Long.class, "start", false, "START");
        public final static Property End = new Property(3, Long.class, "end", false, "END");
        public final static Property Exit = new Property(4, Boolean.class, "exit", false, "EXIT");
        public final static Property Sticky = new Property(5, Boolean.class, "sticky", false, "STICKY");
        public final static Property Last_access_ts = new Property(6, Long.class, "last_access_ts", false, "LAST_ACCESS_TS");
        public final static Property RegionID = new Property(7, Long.class, "regionID", false, "REGION_ID");
        public final static Property Target = new Property(8, String.class, "target", false, "TARGET");
        public final static Property Teaser = new Property(9, String.class, "teaser", false, "TEASER");
        public final static Property Convention_id = new Property(10, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Used by attachEntity and the deep-load methods to reach ConventionDao; it stays null when
     * the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public ContextHintDao(DaoConfig config) {
        super(config);
    }
    
    public ContextHintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY NOT NULL, matching the primitive id. EXIT and STICKY are
        // INTEGER columns that hold the booleans as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTEXT_HINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"COOLDOWN\" INTEGER," + // 1: cooldown
                "\"START\" INTEGER," + // 2: start
                "\"END\" INTEGER," + // 3: end
                "\"EXIT\" INTEGER," + // 4: exit
                "\"STICKY\" INTEGER," + // 5: sticky
                "\"LAST_ACCESS_TS\" INTEGER," + // 6: last_access_ts
                "\"REGION_ID\" INTEGER," + // 7: regionID
                "\"TARGET\" TEXT," + // 8: target
                "\"TEASER\" TEXT," + // 9: teaser
                "\"CONVENTION_ID\" INTEGER);"); // 10: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTEXT_HINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContextHint entity) {
        // Nullable fields skip their bind below, so clearing first is what leaves those parameters
        // NULL instead of a value left over from an earlier use of the statement.
        stmt.clearBindings();
        // id is bound unconditionally because a primitive cannot be null; an entity built with the
        // no-argument constructor binds 0.
        stmt.bindLong(1, entity.getId());
 
        Integer cooldown = entity.getCooldown();
        if (cooldown != null) {
            stmt.bindLong(2, cooldown);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(3, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end);
        }
 
        // A Boolean becomes 1L for true and 0L for false; a null Boolean is left unbound, so its
        // column is written as NULL.
        Boolean exit = entity.getExit();
        if (exit != null) {
            stmt.bindLong(5, exit ? 1L: 0L);
        }
 
        Boolean sticky = entity.getSticky();
        if (sticky != null) {
            stmt.bindLong(6, sticky ? 1L: 0L);
        }
 
        // Parameter index is the Property ordinal plus one, e.g. last_access_ts with ordinal 6
        // binds at 7 and convention_id with ordinal 10 at 11.
        Long last_access_ts = entity.getLast_access_ts();
        if (last_access_ts != null) {
            stmt.bindLong(7, last_access_ts);
        }
 
        Long regionID = entity.getRegionID();
        if (regionID != null) {
            stmt.bindLong(8, regionID);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(9, target);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(10, teaser);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(11, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContextHint entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        Integer cooldown = entity.getCooldown();
        if (cooldown != null) {
            stmt.bindLong(2, cooldown);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(3, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end);
        }
 
        Boolean exit = entity.getExit();
        if (exit != null) {
            stmt.bindLong(5, exit ? 1L: 0L);
        }
 
        Boolean sticky = entity.getSticky();
        if (sticky != null) {
            stmt.bindLong(6, sticky ? 1L: 0L);
        }
 
        Long last_access_ts = entity.getLast_access_ts();
        if (last_access_ts != null) {
            stmt.bindLong(7, last_access_ts);
        }
 
        Long regionID = entity.getRegionID();
        if (regionID != null) {
            stmt.bindLong(8, regionID);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(9, target);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(10, teaser);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(11, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ContextHint entity) {
        super.attachEntity(entity);
        // Gives the entity its session after the base attach, so getConvention, delete, update and
        // refresh work on entities this DAO hands out.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no null check, since the _id column is NOT NULL and the entity key is a
        // primitive long.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public ContextHint readEntity(Cursor cursor, int offset) {
        // Each cursor position is offset plus the Property ordinal. For exit and sticky a NULL
        // stays null and any non-zero stored value reads as true, e.g. 1 gives true and 0 gives
        // false.
        ContextHint entity = new ContextHint( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cooldown
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // start
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // end
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // exit
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // sticky
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // last_access_ts
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // regionID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // target
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // teaser
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContextHint entity, int offset) {
        // Overwrites every field of an existing instance, setting the nullable ones to null
        // wherever the column is NULL.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCooldown(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStart(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEnd(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setExit(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSticky(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLast_access_ts(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setRegionID(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTarget(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTeaser(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setConvention_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ContextHint entity, long rowId) {
        // Copies the row id SQLite reports for the insert into the entity's id, which then becomes
        // its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContextHint entity) {
        // A null entity gives null; otherwise the primitive id is boxed, so a real entity never
        // yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContextHint entity) {
        // Throws on every call: the key is a primitive long, so this DAO gives no way to tell an
        // entity without a key from one with a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, telling AbstractDao that entities of this type can be changed and written
        // back with update.
        return true;
    }
    
    private String selectDeep;

    /**
     * Builds the joined SELECT once and caches it: ContextHint columns under alias T, then all
     * Convention columns under T0. The LEFT JOIN keeps hints with no matching convention, whose T0
     * columns come back NULL, and the trailing space lets callers append WHERE text directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM CONTEXT_HINT T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ContextHint loadCurrentDeep(Cursor cursor, boolean lock) {
        ContextHint entity = loadCurrent(cursor, 0, lock);
        // Convention columns start right after this entity's own, so with eleven ContextHint
        // columns they begin at index 11.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also sets convention_id and the resolved key, so a later getConvention
        // returns this object without another query.
        entity.setConvention(convention);

        return entity;    
    }

    public ContextHint loadDeep(Long key) {
        // A null key returns null before any SQL is built.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds the primary key condition under alias T; the key value is passed as a string
        // argument to rawQuery.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; a second row after the first throws, because a key lookup must
            // match exactly one row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this single load does not run inside a batch that already
            // holds the identity scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<ContextHint> loadAllDeepFromCursor(Cursor cursor) {
        // The identity scope is locked once for the whole batch and sized for count rows, so each
        // row is loaded with lock false; the finally block releases the lock even if a row fails.
        // An empty cursor returns an empty list without taking the lock.
        int count = cursor.getCount();
        List<ContextHint> list = new ArrayList<ContextHint>(count);
        
        if (cursor.moveToFirst()) {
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
        return list;
    }
    
    protected List<ContextHint> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed whether loading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ContextHint> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the joined SELECT, so it must begin with the WHERE
        // keyword or another clause and refer to ContextHint columns through alias T and
        // Convention columns through T0; selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
