/*
 * Maps Day entities to and from rows of the "days" table, and adds deep loads that read each day
 * together with its convention in one LEFT JOIN query. Property ordinals, the column order in
 * createTable, the 1-based bind indexes in bindValues and the cursor offsets in readEntity all
 * follow one sequence, so a column change must touch all four. The session from the two-argument
 * constructor is given to every attached Day for its lazy relations, and the deep-load methods
 * also need it.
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
 * DAO for table "days".
*/
public class DayDao extends AbstractDao<Day, Long> {

    public static final String TABLENAME = "days";

    /**
     * Properties of entity Day.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in the table and in readEntity's offsets, and its
         * bind index is one higher; for example, Convention_id has ordinal 2, is bound at index 3
         * and is read at offset + 2.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Day_date = new Property(1, String.class, "day_date", false, "DAY_DATE");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null with the one-argument constructor; attachEntity would then pass null to each Day,
     * leaving it detached, and the deep-load methods would dereference a null session.
     */
    private DaoSession daoSession;

    public DayDao(DaoConfig config) {
        super(config);
    }
    
    public DayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"days\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DAY_DATE\" TEXT," + // 1: day_date
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"days\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Day entity) {
        // The statement may be reused, so old bindings are cleared first; a column skipped below
        // for a null value then ends up NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String day_date = entity.getDay_date();
        if (day_date != null) {
            stmt.bindString(2, day_date);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Day entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String day_date = entity.getDay_date();
        if (day_date != null) {
            stmt.bindString(2, day_date);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Day entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Day readEntity(Cursor cursor, int offset) {
        // Offset shifts every read so this code can also parse the Day part of a joined row, and
        // isNull turns an SQL NULL into a Java null for the nullable columns.
        Day entity = new Day( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // day_date
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Day entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setDay_date(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Day entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so the object and the stored row
        // share one key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Day entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Day entity) {
        // The id is a primitive long, so there is no keyless state to test, and the question is
        // refused instead of answered.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // All Day columns under alias T come first and all Convention columns under T0 follow,
            // which is the layout loadCurrentDeep reads by offset.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM days T");
            // LEFT JOIN keeps days whose CONVENTION_ID is null or matches no row; their T0 columns
            // come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Day loadCurrentDeep(Cursor cursor, boolean lock) {
        Day entity = loadCurrent(cursor, 0, lock);
        // The convention block starts right after the Day columns; with 3 Day columns it begins at
        // cursor index 3.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also rewrites convention_id from what was loaded, or to null if nothing
        // was, and marks it resolved, so getConvention will not query again.
        entity.setConvention(convention);

        return entity;    
    }

    public Day loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Day> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Day> list = new ArrayList<Day>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop, which is why each row is loaded with
            // lock false. With no rows, the scope is not touched and an empty list is returned.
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
    
    protected List<Day> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Day> queryDeep(String where, String... selectionArg) {
        // The where text is added right after the SELECT's trailing space, so it must begin with
        // its own clause and use the T and T0 aliases, e.g. "WHERE T.\"CONVENTION_ID\"=?" with
        // argument "5".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
