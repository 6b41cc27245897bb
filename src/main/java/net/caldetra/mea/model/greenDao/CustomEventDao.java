/*
 * Maps CustomEvent objects to rows of the CUSTOM_EVENT table and back for the greenDAO base class,
 * and adds "deep" reads that fetch each event's linked Convention in the same query. The
 * Properties ordinals, the column order in createTable, the 1-based bind positions in both
 * bindValues overloads and the cursor offsets in both readEntity methods all follow one numbering,
 * so a column change must be made in all of them together. Deep reads build one cached SELECT with
 * a LEFT JOIN. They read the event columns first and the Convention columns after them, and they
 * depend on the DaoSession given to the two-argument constructor.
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
 * DAO for table "CUSTOM_EVENT".
*/
public class CustomEventDao extends AbstractDao<CustomEvent, Long> {

    /**
     * Table name for the base class; createTable and dropTable write the name into their SQL
     * themselves instead of reading this constant.
     */
    public static final String TABLENAME = "CUSTOM_EVENT";

    /**
     * Properties of entity CustomEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to the "_id" column; the boxed Long type lets a
         * new event carry no id until the database assigns one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Start = new Property(3, String.class, "start", false, "START");
        public final static Property End = new Property(4, String.class, "end", false, "END");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
        public final static Property StartUnix = new Property(6, Long.class, "startUnix", false, "START_UNIX");
        public final static Property EndUnix = new Property(7, Long.class, "endUnix", false, "END_UNIX");
        public final static Property ModifiedUnixTs = new Property(8, String.class, "modifiedUnixTs", false, "MODIFIED_UNIX_TS");
        public final static Property DayId = new Property(9, Long.class, "dayId", false, "DAY_ID");
        /**
         * Booleans are stored as INTEGER 1 or 0; readEntity treats any non-zero value as true and
         * a NULL column as a null Boolean.
         */
        public final static Property Deleted = new Property(10, Boolean.class, "deleted", false, "DELETED");
        public final static Property NeedSync = new Property(11, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property IsTemp = new Property(12, Boolean.class, "isTemp", false, "IS_TEMP");
        /**
         * Link to a Convention row; getSelectDeep joins this column against the Convention table's
         * _id.
         */
        public final static Property Convention_id = new Property(13, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor, and read by attachEntity and by every deep read,
     * so those paths need a DAO built with a session.
     */
    private DaoSession daoSession;

    public CustomEventDao(DaoConfig config) {
        super(config);
    }
    
    public CustomEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"START\" TEXT," + // 3: start
                "\"END\" TEXT," + // 4: end
                "\"DATE\" TEXT," + // 5: date
                "\"START_UNIX\" INTEGER," + // 6: startUnix
                "\"END_UNIX\" INTEGER," + // 7: endUnix
                "\"MODIFIED_UNIX_TS\" TEXT," + // 8: modifiedUnixTs
                "\"DAY_ID\" INTEGER," + // 9: dayId
                "\"DELETED\" INTEGER," + // 10: deleted
                "\"NEED_SYNC\" INTEGER," + // 11: needSync
                "\"IS_TEMP\" INTEGER," + // 12: isTemp
                "\"CONVENTION_ID\" INTEGER);"); // 13: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; without it the DROP fails when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomEvent entity) {
        // The statement object is reused across entities, so earlier bindings are cleared first; a
        // null field below is then left unbound and is written as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves position 1 unbound, so SQLite fills the INTEGER PRIMARY KEY with a new
        // rowid; updateKeyAfterInsert then copies that rowid back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(4, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(5, end);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
 
        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            stmt.bindLong(7, startUnix);
        }
 
        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(8, endUnix);
        }
 
        String modifiedUnixTs = entity.getModifiedUnixTs();
        if (modifiedUnixTs != null) {
            stmt.bindString(9, modifiedUnixTs);
        }
 
        Long dayId = entity.getDayId();
        if (dayId != null) {
            stmt.bindLong(10, dayId);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Stored as 1 for true and 0 for false; for example, deleted = true binds 1L at
            // position 11.
            stmt.bindLong(11, deleted ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(12, needSync ? 1L: 0L);
        }
 
        Boolean isTemp = entity.getIsTemp();
        if (isTemp != null) {
            stmt.bindLong(13, isTemp ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Position 14 is ordinal 13 plus one, because statement positions start at 1 while
            // Property ordinals start at 0.
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomEvent entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(4, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(5, end);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
 
        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            stmt.bindLong(7, startUnix);
        }
 
        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(8, endUnix);
        }
 
        String modifiedUnixTs = entity.getModifiedUnixTs();
        if (modifiedUnixTs != null) {
            stmt.bindString(9, modifiedUnixTs);
        }
 
        Long dayId = entity.getDayId();
        if (dayId != null) {
            stmt.bindLong(10, dayId);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(11, deleted ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(12, needSync ? 1L: 0L);
        }
 
        Boolean isTemp = entity.getIsTemp();
        if (isTemp != null) {
            stmt.bindLong(13, isTemp ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    protected final void attachEntity(CustomEvent entity) {
        // The base class registers the entity first, and then the entity receives the session this
        // DAO belongs to.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CustomEvent readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the Properties ordinals, each read at offset plus ordinal;
        // for example, with offset 0 the title comes from column 1 and convention_id from column
        // 13.
        CustomEvent entity = new CustomEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // start
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // end
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // startUnix
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // endUnix
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // modifiedUnixTs
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // dayId
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // deleted
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // needSync
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isTemp
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CustomEvent entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the
        // constructor-based readEntity above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartUnix(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEndUnix(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setModifiedUnixTs(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDayId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDeleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setNeedSync(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIsTemp(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setConvention_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CustomEvent entity, long rowId) {
        // Receives the rowid SQLite assigned on insert; for example, an event inserted with a null
        // id that gets rowid 42 has its id set to 42, and 42 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CustomEvent entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomEvent entity) {
        // True once an id exists, whether the caller set it or updateKeyAfterInsert wrote it back.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true because CustomEvent exposes setters, which updateKeyAfterInsert and the
        // in-place readEntity use.
        return true;
    }
    
    /**
     * Cached text of the deep SELECT, built on the first call to getSelectDeep and reused after
     * that.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        // The statement is built only once; later calls return the cached string.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Convention columns come after all CustomEvent columns, in the order loadCurrentDeep
            // expects when it starts reading them at index 14.
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM CUSTOM_EVENT T");
            // A LEFT JOIN keeps events whose CONVENTION_ID is NULL or matches no Convention row;
            // the Convention columns of those rows come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected CustomEvent loadCurrentDeep(Cursor cursor, boolean lock) {
        // The event's own columns start at index 0 of the joined row.
        CustomEvent entity = loadCurrent(cursor, 0, lock);
        // The Convention columns begin right after the event columns; with 14 CustomEvent columns
        // the offset is 14.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public CustomEvent loadDeep(Long key) {
        // Loading by key needs exactly one primary-key column, which _id provides.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Produces SQL like SELECT ... LEFT JOIN ... WHERE T."_id"=? with one placeholder for the
        // key.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for that placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result returns null, and a second row raises IllegalStateException carrying
            // the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true so that the identity scope is locked for this single row, unlike
            // the batch path, which already holds the lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally so the cursor is released on every exit, including the exception
            // above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<CustomEvent> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity scope reservation up front.
        int count = cursor.getCount();
        List<CustomEvent> list = new ArrayList<CustomEvent>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole batch instead of once per row; an empty
            // cursor skips this and returns an empty list.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes lock false because this method already holds the scope lock when a
                    // scope exists.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps a failing row from leaving the identity scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // The cursor is left open and the caller must close it, as loadDeepAllAndCloseCursor does.
        return list;
    }
    
    protected List<CustomEvent> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<CustomEvent> queryDeep(String where, String... selectionArg) {
        // The where text goes right after the select's trailing space, so it must supply its own
        // keyword, for example queryDeep("WHERE T.\"DAY_ID\"=?", "5"); both tables have an _id
        // column, so column names should carry the T or T0 alias.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
