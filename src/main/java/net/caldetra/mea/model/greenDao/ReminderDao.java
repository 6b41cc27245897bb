/*
 * Maps Reminder objects to the "reminders" table for greenDAO and adds deep loading, which reads
 * each reminder together with its Convention in one query. Property ordinal n is bound at
 * statement index n+1 and read at cursor column offset+n. attachEntity hands the stored session to
 * each loaded Reminder, so its lazy getConvention and its delete, update and refresh work. The
 * deep methods build a SELECT with a LEFT JOIN on convention once, read the eight reminder columns
 * first and the convention columns right after them, and set the loaded Convention on the
 * Reminder.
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
 * DAO for table "reminders".
*/
public class ReminderDao extends AbstractDao<Reminder, Long> {

    public static final String TABLENAME = "reminders";

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 must match createTable's column order and the indexes in bindValues and
         * readEntity. Deleted and NeedSync are Booleans stored as INTEGER 1 or 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemindSpan = new Property(1, Integer.class, "remindSpan", false, "REMIND_SPAN");
        public final static Property Block_id = new Property(2, Long.class, "Block_id", false, "BLOCK_ID");
        public final static Property CustomEvent_id = new Property(3, Long.class, "CustomEvent_id", false, "CUSTOM_EVENT_ID");
        public final static Property Person_id = new Property(4, String.class, "Person_id", false, "PERSON_ID");
        public final static Property Deleted = new Property(5, Boolean.class, "deleted", false, "DELETED");
        public final static Property NeedSync = new Property(6, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(7, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Used by attachEntity and the deep queries; only the two-argument constructor sets it.
     */
    private DaoSession daoSession;

    public ReminderDao(DaoConfig config) {
        super(config);
    }
    
    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without NOT NULL, so a reminder inserted with a null id gets
        // a row id from SQLite, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"reminders\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"REMIND_SPAN\" INTEGER," + // 1: remindSpan
                "\"BLOCK_ID\" INTEGER," + // 2: Block_id
                "\"CUSTOM_EVENT_ID\" INTEGER," + // 3: CustomEvent_id
                "\"PERSON_ID\" TEXT," + // 4: Person_id
                "\"DELETED\" INTEGER," + // 5: deleted
                "\"NEED_SYNC\" INTEGER," + // 6: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 7: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"reminders\"";
        db.execSQL(sql);
    }

    /**
     * Binds each non-null field at its ordinal plus one after clearBindings. A null field, such as
     * a reminder with no Block_id, is therefore stored as NULL rather than as a value left from an
     * earlier entity. Must stay identical to the SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Reminder entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer remindSpan = entity.getRemindSpan();
        if (remindSpan != null) {
            stmt.bindLong(2, remindSpan);
        }
 
        Long Block_id = entity.getBlock_id();
        if (Block_id != null) {
            stmt.bindLong(3, Block_id);
        }
 
        Long CustomEvent_id = entity.getCustomEvent_id();
        if (CustomEvent_id != null) {
            stmt.bindLong(4, CustomEvent_id);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(5, Person_id);
        }
 
        Boolean deleted = entity.getDeleted();
        // Written as 1 or 0; null leaves the column NULL, which readEntity turns back into null.
        if (deleted != null) {
            stmt.bindLong(6, deleted ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(7, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Reminder entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer remindSpan = entity.getRemindSpan();
        if (remindSpan != null) {
            stmt.bindLong(2, remindSpan);
        }
 
        Long Block_id = entity.getBlock_id();
        if (Block_id != null) {
            stmt.bindLong(3, Block_id);
        }
 
        Long CustomEvent_id = entity.getCustomEvent_id();
        if (CustomEvent_id != null) {
            stmt.bindLong(4, CustomEvent_id);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(5, Person_id);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(6, deleted ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(7, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    /**
     * Runs the base attach, then gives the entity this DAO's session. When the one-argument
     * constructor was used, the session is null and the Reminder stays detached.
     */
    @Override
    protected final void attachEntity(Reminder entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a Reminder from eight columns starting at offset; loadCurrentDeep relies on these
     * occupying columns 0 to 7 of the joined row.
     */
    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        Reminder entity = new Reminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // remindSpan
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // Block_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // CustomEvent_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Person_id
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // deleted
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // needSync
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // convention_id
        );
        return entity;
    }
     
    /**
     * Overwrites all eight fields in place, copying NULLs as null; getShort(...) != 0 reads any
     * non-zero stored flag as true.
     */
    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemindSpan(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBlock_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCustomEvent_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPerson_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeleted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setNeedSync(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setConvention_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /**
     * Copies the row id SQLite used into the entity, so it can later be updated or deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Reminder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Reminder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reminder entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Deep SELECT prefix, built on first use and reused by every later deep query.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Reminder columns come first under alias T, then convention columns under T0, so the
            // convention columns begin at index getAllColumns().length, which is 8.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM reminders T");
            // The LEFT JOIN keeps reminders whose CONVENTION_ID is NULL or matches no convention;
            // their T0 columns come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append WHERE directly, as loadDeep and queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads the reminder from column 0 onward, then the convention from column 8. setConvention
     * also rewrites convention_id from the loaded convention, so if that comes back null, the
     * reminder's convention_id becomes null too.
     */
    protected Reminder loadCurrentDeep(Cursor cursor, boolean lock) {
        Reminder entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    /**
     * Loads one reminder and its convention by key; a null key or a key with no matching row gives
     * null.
     */
    public Reminder loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds T."_id"=?, qualifying the key column with the reminders alias; the key is passed in
        // its string form through keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // moveToFirst returning false means no row matched. Otherwise the cursor must also be
            // on its last row, so exactly one row matched.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true: this single load takes the identity scope lock itself, unlike the loop in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closing in finally releases the cursor on every path, including the null return and
            // the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Reminder> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Reminder> list = new ArrayList<Reminder>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop, so each loadCurrentDeep call passes
            // lock false, and the finally block unlocks it even if a row fails to load. An empty
            // cursor skips all of this and yields an empty list.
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
    
    protected List<Reminder> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Reminder> queryDeep(String where, String... selectionArg) {
        // where is appended as-is after the prefix, so it must start with WHERE and name reminder
        // columns through alias T, for example queryDeep("WHERE T.\"DELETED\"=?", "0").
        // selectionArg fills the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
