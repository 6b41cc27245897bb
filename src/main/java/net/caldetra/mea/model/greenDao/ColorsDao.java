/*
 * Maps Colors entities to the COLORS table for greenDAO. It creates and drops the table, binds an
 * entity's four fields to statement parameters, and rebuilds entities from cursor rows in the
 * column order fixed by Properties. When a row is inserted without an id, the row id SQLite
 * assigns is written back into the entity. Entities this DAO attaches receive the DaoSession,
 * which their lazy convention lookup needs. The deep-load methods join each row with its
 * Convention in one query, cache that SELECT text, and build both objects from the same cursor
 * row.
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
 * DAO for table "COLORS".
*/
public class ColorsDao extends AbstractDao<Colors, Long> {

    public static final String TABLENAME = "COLORS";

    /**
     * Properties of entity Colors.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable and the cursor offsets in
         * readEntity; id is the only primary key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Value = new Property(2, Integer.class, "value", false, "VALUE");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Used by attachEntity and the deep-load methods to reach ConventionDao; it stays null when
     * the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public ColorsDao(DaoConfig config) {
        super(config);
    }
    
    public ColorsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY without NOT NULL, which makes it SQLite's row id, so
        // an insert that leaves it NULL gets a number assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"COLORS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"VALUE\" INTEGER," + // 2: value
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLORS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Colors entity) {
        // A null field skips its bind below, so clearing first is what leaves that parameter NULL
        // instead of a value left over from an earlier use of the statement.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based, one above the Property ordinal: id is 1, name 2, value 3,
        // convention_id 4.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(3, value);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Colors entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(3, value);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Colors entity) {
        super.attachEntity(entity);
        // Gives the entity its session after the base attach, so getConvention, delete, update and
        // refresh work on entities this DAO hands out.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; a NULL _id becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Colors readEntity(Cursor cursor, int offset) {
        // Each cursor position is offset plus the Property ordinal; offset is non-zero when these
        // columns follow others in a joined row.
        Colors entity = new Colors( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Colors entity, int offset) {
        // Overwrites every field of an existing instance, setting null wherever the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Colors entity, long rowId) {
        // Copies the new row id into the entity, e.g. an entity inserted with a null id that
        // became row 12 now reports id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Colors entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Colors entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Builds the joined SELECT once and caches it: Colors columns under alias T, then all
     * Convention columns under T0. The LEFT JOIN keeps colors with no matching convention, whose
     * T0 columns come back NULL, and the trailing space lets callers append WHERE text directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM COLORS T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Colors loadCurrentDeep(Cursor cursor, boolean lock) {
        Colors entity = loadCurrent(cursor, 0, lock);
        // Convention columns start right after this entity's own, so with four Colors columns they
        // begin at index 4.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also sets convention_id and the resolved key, so a later getConvention
        // returns this object without another query.
        entity.setConvention(convention);

        return entity;    
    }

    public Colors loadDeep(Long key) {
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
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Colors> loadAllDeepFromCursor(Cursor cursor) {
        // The identity scope is locked once for the whole batch and sized for count rows, so each
        // row is loaded with lock false; the finally block releases the lock even if a row fails.
        // An empty cursor returns an empty list without taking the lock.
        int count = cursor.getCount();
        List<Colors> list = new ArrayList<Colors>(count);
        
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
    
    protected List<Colors> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed whether loading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Colors> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the joined SELECT, so it must begin with the WHERE
        // keyword or another clause and refer to Colors columns through alias T; selectionArg
        // fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
