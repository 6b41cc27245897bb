/*
 * Maps PersonListConfiguration objects to rows of the PERSON_LIST_CONFIGURATION table through
 * greenDAO's AbstractDao. The base class calls bindValues to write an entity's four fields into a
 * statement, and readKey and readEntity to turn a cursor row back into an object. The row id is
 * the primary key and is copied back into the entity after an insert. The "deep" reads LEFT JOIN
 * the convention table and fill each entity's Convention in the same pass. A cached query, keyed
 * by convention id, serves a Convention's list of configurations.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PERSON_LIST_CONFIGURATION".
*/
public class PersonListConfigurationDao extends AbstractDao<PersonListConfiguration, Long> {

    public static final String TABLENAME = "PERSON_LIST_CONFIGURATION";

    /**
     * Properties of entity PersonListConfiguration.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's ordinal matches its column position, so ordinal n is read at cursor
         * offset+n and bound at statement index n+1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property PrimaryId = new Property(1, Long.class, "primaryId", false, "PRIMARY_ID");
        public final static Property SecondId = new Property(2, Long.class, "secondId", false, "SECOND_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the DAO is built with the single-argument constructor; attachEntity,
     * getSelectDeep and loadCurrentDeep all use it, so deep reads need the session constructor.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared; each caller runs its own per-thread copy from
     * forCurrentThread.
     */
    private Query<PersonListConfiguration> convention_PersonListConfigurationListQuery;

    public PersonListConfigurationDao(DaoConfig config) {
        super(config);
    }
    
    public PersonListConfigurationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_LIST_CONFIGURATION\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PRIMARY_ID\" INTEGER," + // 1: primaryId
                "\"SECOND_ID\" INTEGER," + // 2: secondId
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_LIST_CONFIGURATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonListConfiguration entity) {
        // Statements can be reused from one entity to the next, so old bindings are cleared first.
        // A null field is then skipped and its parameter stays NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
        // Parameter indexes are 1-based: id is 1, primaryId 2, secondId 3 and convention_id 4,
        // matching the column order in createTable.
        stmt.bindLong(1, entity.getId());
 
        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(2, primaryId);
        }
 
        Long secondId = entity.getSecondId();
        if (secondId != null) {
            stmt.bindLong(3, secondId);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonListConfiguration entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(2, primaryId);
        }
 
        Long secondId = entity.getSecondId();
        if (secondId != null) {
            stmt.bindLong(3, secondId);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(PersonListConfiguration entity) {
        super.attachEntity(entity);
        // Gives the entity the session so that its lazy getters, such as getConvention, can load
        // related rows.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PersonListConfiguration readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so a NULL column becomes null in the
        // entity rather than a number.
        PersonListConfiguration entity = new PersonListConfiguration( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // primaryId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // secondId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PersonListConfiguration entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setPrimaryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSecondId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PersonListConfiguration entity, long rowId) {
        // The SQLite row id becomes the entity's id, so a freshly inserted object knows its own
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PersonListConfiguration entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonListConfiguration entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "personListConfigurationList" to-many relationship of Convention. */
    public List<PersonListConfiguration> _queryConvention_PersonListConfigurationList(Long convention_id) {
        // The lock only guards the one-time build. eq(null) is a placeholder whose value is set on
        // each call.
        synchronized (this) {
            if (convention_PersonListConfigurationListQuery == null) {
                QueryBuilder<PersonListConfiguration> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_PersonListConfigurationListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here does not
        // touch a query another thread is running.
        Query<PersonListConfiguration> query = convention_PersonListConfigurationListQuery.forCurrentThread();
        // Parameter 0 is the convention_id placeholder; passing 7, for example, lists every
        // configuration whose CONVENTION_ID is 7.
        query.setParameter(0, convention_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached. The SQL lists this table's columns as T, then the convention
        // columns as T0, and ends in a space so a WHERE clause can be appended directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM PERSON_LIST_CONFIGURATION T");
            // The LEFT JOIN keeps configurations that have no matching convention; their T0
            // columns come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PersonListConfiguration loadCurrentDeep(Cursor cursor, boolean lock) {
        PersonListConfiguration entity = loadCurrent(cursor, 0, lock);
        // Convention columns start right after this table's columns; with the four columns here
        // they begin at cursor offset 4.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }
 
    public PersonListConfiguration loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the single ? placeholder that is produced for
        // the primary key column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row is an error, because a primary key lookup
            // must match at most one row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not run inside the identity scope lock
            // that loadAllDeepFromCursor takes.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }    

	/** Reads all available rows from the given cursor and returns a list of new PersonListConfiguration objects. */    
    public List<PersonListConfiguration> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PersonListConfiguration> list = new ArrayList<PersonListConfiguration>(count);
        
        if (cursor.moveToFirst()) {
            // For a non-empty cursor the identity scope is locked once for the whole loop and
            // sized for count entries, which is why each row is loaded with lock set to false. An
            // empty cursor returns an empty list without locking.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock runs in finally, so a row that fails to load does not leave the scope
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor whether or not reading succeeds; the caller must not use it afterwards.
     */
    protected List<PersonListConfiguration> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PersonListConfiguration> queryDeep(String where, String... selectionArg) {
        // where is appended right after the join, so it must begin with its own keyword such as
        // WHERE and name this table T and the convention T0. Its ? placeholders are filled from
        // selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
