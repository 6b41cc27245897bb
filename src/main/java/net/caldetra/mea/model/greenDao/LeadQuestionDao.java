/*
 * Maps LeadQuestion objects to the LEAD_QUESTION table and can load each question together with
 * its Convention through one LEFT JOIN. The primary key is a primitive long in a NOT NULL column,
 * so it is always bound and read without null checks, while name, type, sort and convention_id may
 * be NULL. getSelectDeep caches the joined SELECT; loadDeep and queryDeep run it, and
 * loadCurrentDeep reads the question from offset 0 and the Convention right after its five
 * columns. attachEntity and the deep path rely on the session from the two-argument constructor.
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
 * DAO for table "LEAD_QUESTION".
*/
public class LeadQuestionDao extends AbstractDao<LeadQuestion, Long> {

    public static final String TABLENAME = "LEAD_QUESTION";

    /**
     * Properties of entity LeadQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id uses long.class, unlike the nullable key of Languages, which is why hasKey gives no
         * answer and readKey skips isNull.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Sort = new Property(3, Integer.class, "sort", false, "SORT");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null when the DAO is built with the one-argument constructor; attachEntity and the deep
     * queries read it.
     */
    private DaoSession daoSession;

    public LeadQuestionDao(DaoConfig config) {
        super(config);
    }
    
    public LeadQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on _id matches the primitive key, whose value bindValues always supplies.
        db.execSQL("CREATE TABLE " + constraint + "\"LEAD_QUESTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" TEXT," + // 2: type
                "\"SORT\" INTEGER," + // 3: sort
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEAD_QUESTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LeadQuestion entity) {
        // Clearing first keeps a reused statement from carrying values over; the nulls skipped
        // below end up as NULL.
        stmt.clearBindings();
        // Always bound, because a primitive long cannot be null.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            // The Integer sort is widened to long for bindLong; readEntity narrows it back with
            // getInt.
            stmt.bindLong(4, sort);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LeadQuestion entity) {
        // Platform SQLiteStatement twin of the method above, using the same positions 1 to 5.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(4, sort);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void attachEntity(LeadQuestion entity) {
        // Gives the entity the session after the base class registers it; the entity's relation
        // getters and its delete, update and refresh calls need it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key without an isNull check because the column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public LeadQuestion readEntity(Cursor cursor, int offset) {
        // For a row (11, "A", NULL, 2, NULL) this yields id 11, name "A", a null type, sort 2 and
        // a null convention_id.
        LeadQuestion entity = new LeadQuestion( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sort
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LeadQuestion entity, int offset) {
        // Fills an existing object in place; its offsets must match the readEntity above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSort(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LeadQuestion entity, long rowId) {
        // The bound id already fixes the row id, so this writes back the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LeadQuestion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LeadQuestion entity) {
        // Always throws, since a primitive id can never be absent.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Holds the joined SELECT text after it is first built.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Alias T0 separates the Convention columns from the LEAD_QUESTION columns, as both
            // tables have an _id column.
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM LEAD_QUESTION T");
            // The LEFT JOIN returns questions even when no convention matches, with NULL in the T0
            // columns.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // Ends with a space so a WHERE clause can follow directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected LeadQuestion loadCurrentDeep(Cursor cursor, boolean lock) {
        LeadQuestion entity = loadCurrent(cursor, 0, lock);
        // LEAD_QUESTION has five columns, so in the joined row the Convention fields begin at
        // offset 5.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // Also overwrites convention_id with the loaded object's id and marks it resolved, so
        // getConvention will not query again for it.
        entity.setConvention(convention);

        return entity;    
    }

    public LeadQuestion loadDeep(Long key) {
        // Requires exactly one primary key column, as only one argument is bound.
        assertSinglePk();
        // A null key returns null without querying the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The numeric key is passed in its string form; for example, 42 becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // Reached when more than one row matches; the actual row count goes into the
                // message.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks the identity scope for this one row, since no batch lock is held.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor whether a row is returned, null is returned or an exception is
            // thrown.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<LeadQuestion> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Presized to the row count. With no rows, moveToFirst is false and this empty list is
        // returned.
        List<LeadQuestion> list = new ArrayList<LeadQuestion>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Takes one lock and one reserveRoom for the whole batch instead of locking per
                // row, so each row loads with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Releases the lock even when loading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<LeadQuestion> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor on success or failure.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<LeadQuestion> queryDeep(String where, String... selectionArg) {
        // where is concatenated after the trailing space of the deep SELECT, for example "WHERE
        // T.SORT>? ORDER BY T.SORT" with the argument "0". Values belong in selectionArg, not in
        // the text.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
