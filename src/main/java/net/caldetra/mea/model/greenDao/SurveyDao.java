/*
 * Maps Survey objects to rows of the "surveys" table and back through greenDAO's AbstractDao,
 * keyed by the "_id" column. Writes pass through the two bindValues overloads, which bind the
 * seven columns in the order fixed by Properties. Reads pass through readKey and readEntity at a
 * cursor offset, using the same order. The deep-load methods build one SELECT that left-joins the
 * convention table, so each Survey comes back with its Convention already set instead of resolving
 * it later. The session stored by the two-argument constructor is needed by attachEntity and by
 * every deep-load path.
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
 * DAO for table "surveys".
*/
public class SurveyDao extends AbstractDao<Survey, Long> {

    /**
     * The SQL in createTable, dropTable and getSelectDeep spells this name literally, so renaming
     * the table means changing all of those strings as well.
     */
    public static final String TABLENAME = "surveys";

    /**
     * Properties of entity Survey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal (0 to 6) is the column's index at a cursor offset and its bind position
         * minus one. Id is a primitive long, so the key column is NOT NULL and is bound
         * unconditionally.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Voting_name = new Property(1, String.class, "voting_name", false, "VOTING_NAME");
        public final static Property Start_time = new Property(2, Long.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(3, Long.class, "end_time", false, "END_TIME");
        public final static Property Send = new Property(4, Boolean.class, "send", false, "SEND");
        public final static Property Participation = new Property(5, String.class, "participation", false, "PARTICIPATION");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used; getSelectDeep and loadCurrentDeep
     * dereference it to reach the Convention DAO.
     */
    private DaoSession daoSession;

    public SurveyDao(DaoConfig config) {
        super(config);
    }
    
    public SurveyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "surveys" (...),
        // so calling it against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the offsets in readEntity. SEND
        // is stored as an INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"surveys\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"VOTING_NAME\" TEXT," + // 1: voting_name
                "\"START_TIME\" INTEGER," + // 2: start_time
                "\"END_TIME\" INTEGER," + // 3: end_time
                "\"SEND\" INTEGER," + // 4: send
                "\"PARTICIPATION\" TEXT," + // 5: participation
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"surveys\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Survey entity) {
        // The statement can be reused across entities, and null fields are skipped below. Clearing
        // first makes a skipped parameter read as SQL NULL instead of keeping the last entity's
        // value. For example, a survey with voting_name "A" followed by one with null would
        // otherwise store "A" twice.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String voting_name = entity.getVoting_name();
        if (voting_name != null) {
            stmt.bindString(2, voting_name);
        }
 
        Long start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindLong(3, start_time);
        }
 
        Long end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindLong(4, end_time);
        }
 
        Boolean send = entity.getSend();
        if (send != null) {
            // Booleans map to 1 for true and 0 for false. A null Boolean leaves position 5 unbound
            // and therefore NULL.
            stmt.bindLong(5, send ? 1L: 0L);
        }
 
        String participation = entity.getParticipation();
        if (participation != null) {
            stmt.bindString(6, participation);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Survey entity) {
        // Same mapping as the DatabaseStatement overload, but for Android's SQLiteStatement. Both
        // overloads must change together, or rows would differ depending on which statement type
        // greenDAO uses.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String voting_name = entity.getVoting_name();
        if (voting_name != null) {
            stmt.bindString(2, voting_name);
        }
 
        Long start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindLong(3, start_time);
        }
 
        Long end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindLong(4, end_time);
        }
 
        Boolean send = entity.getSend();
        if (send != null) {
            stmt.bindLong(5, send ? 1L: 0L);
        }
 
        String participation = entity.getParticipation();
        if (participation != null) {
            stmt.bindString(6, participation);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Survey entity) {
        super.attachEntity(entity);
        // Hands the entity the session it needs to resolve relations and to run its own update and
        // delete calls.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key without a null check, because the table declares "_id" NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Survey readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader work on joined cursors. loadCurrentDeep reads Survey
        // from offset 0 and then reads Convention from offset 7.
        Survey entity = new Survey( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // voting_name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // start_time
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // end_time
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // send
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // participation
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Survey entity, int offset) {
        // Overwrites every field of an existing instance in place, including nulls, using the same
        // column mapping as the constructor path above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setVoting_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart_time(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEnd_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Any non-zero stored value becomes true. Only a SQL NULL yields a null Boolean.
        entity.setSend(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setParticipation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Survey entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid is the key, so the inserted row's rowid
        // is written back as the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Survey entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Survey entity) {
        // Because id is a primitive long, there is no null state to test, and every call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Built lazily on first use and then reused, so the column lists are computed only once per
     * DAO instance.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Survey columns are prefixed T and Convention columns T0, giving 7 Survey columns
            // followed by all Convention columns in one row. The LEFT JOIN keeps surveys whose
            // CONVENTION_ID matches no row; their T0 columns come back as NULL. The trailing space
            // lets callers append "WHERE ..." directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM surveys T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Survey loadCurrentDeep(Cursor cursor, boolean lock) {
        // Survey columns start at index 0. The lock flag is passed through: loadDeep passes true,
        // and the batch loader passes false because it already holds the identity-scope lock.
        Survey entity = loadCurrent(cursor, 0, lock);
        // Equals the Survey column count (7), which is where the T0 columns begin in the joined
        // row.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Survey loadDeep(Long key) {
        // Checks that the table has a single primary-key column, which the single "?" built below
        // depends on.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the key-equality condition on table alias T, with a "?" placeholder that is
        // filled from keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row yields null. More than one row raises IllegalStateException with the actual
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every exit path, including the exception above, so the cursor is never left
            // open.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Survey> loadAllDeepFromCursor(Cursor cursor) {
        // The row count presizes the list and reserves space in the identity scope before any rows
        // are read.
        int count = cursor.getCount();
        List<Survey> list = new ArrayList<Survey>(count);
        
        if (cursor.moveToFirst()) {
            // The identity-scope lock is taken once for the whole loop instead of per row, which
            // is why each row is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Releases the lock even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor returns an empty list. This method does not close the cursor;
        // loadDeepAllAndCloseCursor does.
        return list;
    }
    
    protected List<Survey> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Survey> queryDeep(String where, String... selectionArg) {
        // The where argument is appended right after the trailing space of the deep SELECT. It
        // must therefore start with its own keyword, for example "WHERE T.\"SEND\"=?". Columns
        // should be qualified with T or T0, because both tables have an "_id" column.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
