/*
 * Maps DashboardItems entities to the DASHBOARD_ITEMS table through greenDAO. The static methods
 * create or drop the table, bindValues writes the five fields into statement slots 1–5, and
 * readEntity reads them back from cursor columns offset+0 to offset+4. attachEntity hands the
 * session to each managed entity so its relation and delete/update/refresh calls work. The deep
 * loads build one SELECT that left-joins the convention table, read the item's columns first and
 * the Convention's columns after them, and set the Convention on the item. Only the two-argument
 * constructor sets daoSession, and the attach and deep-load paths read it.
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
 * DAO for table "DASHBOARD_ITEMS".
*/
public class DashboardItemsDao extends AbstractDao<DashboardItems, Long> {

    public static final String TABLENAME = "DASHBOARD_ITEMS";

    /**
     * Properties of entity DashboardItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal (0–4) matches the column order in createTable, the cursor offset in
         * readEntity, and the bind slot minus one in bindValues; id is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
        public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
    }

    private DaoSession daoSession;

    public DashboardItemsDao(DaoConfig config) {
        super(config);
    }
    
    public DashboardItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "DASHBOARD_ITEMS",
        // so creating an existing table is not an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DASHBOARD_ITEMS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"DATA\" TEXT," + // 2: data
                "\"CONVENTION_ID\" INTEGER," + // 3: convention_id
                "\"SORT\" INTEGER);"); // 4: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DASHBOARD_ITEMS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DashboardItems entity) {
        // Clearing first means a reused statement gets NULL for any null field instead of the
        // previous entity's value, because null fields are simply not bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            // The Integer sort widens to long for bindLong and is read back with getInt.
            stmt.bindLong(5, sort);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DashboardItems entity) {
        // Same slot layout as the DatabaseStatement overload, applied to a plain SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
    }

    @Override
    protected final void attachEntity(DashboardItems entity) {
        super.attachEntity(entity);
        // A null daoSession leaves the entity detached, so its delete, update and refresh throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DashboardItems readEntity(Cursor cursor, int offset) {
        // The four-argument constructor has no sort parameter, so sort is set separately
        // afterwards.
        DashboardItems entity = new DashboardItems( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DashboardItems entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DashboardItems entity, long rowId) {
        // The inserted row id becomes the entity's id, e.g. row 42 gives getId() == 42, matching
        // the INTEGER PRIMARY KEY column.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DashboardItems entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DashboardItems entity) {
        // An entity counts as stored only when its id is non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; T aliases this table and T0 the convention table, and the
        // trailing space lets callers append a WHERE clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM DASHBOARD_ITEMS T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DashboardItems loadCurrentDeep(Cursor cursor, boolean lock) {
        DashboardItems entity = loadCurrent(cursor, 0, lock);
        // Convention columns follow this entity's five columns, so their offset is 5.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also copies the convention's id, or null, into convention_id and marks
        // that key resolved, so a later getConvention does not load it again.
        entity.setConvention(convention);

        return entity;    
    }

    public DashboardItems loadDeep(Long key) {
        // The key is passed as a string argument and matched against the "_id" column through
        // alias T.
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
            // No row returns null; more than one row throws IllegalStateException with the count;
            // exactly one row is loaded with lock true.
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
    public List<DashboardItems> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<DashboardItems> list = new ArrayList<DashboardItems>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, which is why each row is loaded
            // with lock false; reserveRoom sizes it for count entries.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<DashboardItems> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed whether loading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DashboardItems> queryDeep(String where, String... selectionArg) {
        // where is appended right after the trailing space of the deep SELECT, so it must start
        // with a keyword such as WHERE and name columns through T or T0, e.g. WHERE T."SORT" > ?.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
