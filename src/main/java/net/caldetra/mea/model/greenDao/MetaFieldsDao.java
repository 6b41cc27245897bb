/*
 * Maps MetaFields entities to rows of the personMetaFields table and back, and adds deep loads
 * that fetch each row together with its Convention in a single joined query. Writes bind entity
 * fields to statement parameters in column order; Boolean fields are stored as 1 or 0 and null
 * fields are left as SQL NULL. Reads rebuild entities from a cursor at a column offset.
 * attachEntity passes the session into each entity so that its lazy convention lookup and its
 * delete, update and refresh work. The deep path takes its SQL from getSelectDeep, then runs
 * loadCurrentDeep for each row, reading this table's columns first and the convention's columns
 * right after them.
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
 * DAO for table "personMetaFields".
*/
public class MetaFieldsDao extends AbstractDao<MetaFields, Long> {

    public static final String TABLENAME = "personMetaFields";

    /**
     * Properties of entity MetaFields.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is a primitive long, matching the entity's id field. Ordinals 0 to 12 fix the column
         * order for createTable, bindValues (ordinal + 1) and readEntity (offset + ordinal).
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property FieldName = new Property(1, String.class, "fieldName", false, "FIELD_NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Visibility = new Property(3, String.class, "visibility", false, "VISIBILITY");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property ReadOnly = new Property(5, Boolean.class, "readOnly", false, "READ_ONLY");
        public final static Property Required = new Property(6, Boolean.class, "required", false, "REQUIRED");
        public final static Property IsSystemField = new Property(7, Boolean.class, "isSystemField", false, "IS_SYSTEM_FIELD");
        public final static Property FieldRegex = new Property(8, String.class, "fieldRegex", false, "FIELD_REGEX");
        public final static Property PersonKey = new Property(9, String.class, "personKey", false, "PERSON_KEY");
        public final static Property Options = new Property(10, String.class, "options", false, "OPTIONS");
        public final static Property Visible = new Property(11, Boolean.class, "visible", false, "VISIBLE");
        public final static Property Convention_id = new Property(12, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity hands it to each entity, and the
     * deep-load methods use it to reach ConventionDao.
     */
    private DaoSession daoSession;

    public MetaFieldsDao(DaoConfig config) {
        super(config);
    }
    
    public MetaFieldsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four Boolean fields are stored in INTEGER columns as the 1 or 0 written by
        // bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"personMetaFields\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"FIELD_NAME\" TEXT," + // 1: fieldName
                "\"TYPE\" TEXT," + // 2: type
                "\"VISIBILITY\" TEXT," + // 3: visibility
                "\"POSITION\" INTEGER," + // 4: position
                "\"READ_ONLY\" INTEGER," + // 5: readOnly
                "\"REQUIRED\" INTEGER," + // 6: required
                "\"IS_SYSTEM_FIELD\" INTEGER," + // 7: isSystemField
                "\"FIELD_REGEX\" TEXT," + // 8: fieldRegex
                "\"PERSON_KEY\" TEXT," + // 9: personKey
                "\"OPTIONS\" TEXT," + // 10: options
                "\"VISIBLE\" INTEGER," + // 11: visible
                "\"CONVENTION_ID\" INTEGER);"); // 12: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"personMetaFields\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MetaFields entity) {
        // The statement is reused, so clearing first keeps a skipped null field from carrying over
        // the previous entity's value.
        stmt.clearBindings();
        // There is no null check because the id is a primitive long; it is always bound, as 0 on
        // an entity whose id was never set.
        stmt.bindLong(1, entity.getId());
 
        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(2, fieldName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindString(4, visibility);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }
 
        Boolean readOnly = entity.getReadOnly();
        if (readOnly != null) {
            // Booleans are written as 1 for true and 0 for false, and null leaves the column NULL,
            // so all three states survive a round trip.
            stmt.bindLong(6, readOnly ? 1L: 0L);
        }
 
        Boolean required = entity.getRequired();
        if (required != null) {
            stmt.bindLong(7, required ? 1L: 0L);
        }
 
        Boolean isSystemField = entity.getIsSystemField();
        if (isSystemField != null) {
            stmt.bindLong(8, isSystemField ? 1L: 0L);
        }
 
        String fieldRegex = entity.getFieldRegex();
        if (fieldRegex != null) {
            stmt.bindString(9, fieldRegex);
        }
 
        String personKey = entity.getPersonKey();
        if (personKey != null) {
            stmt.bindString(10, personKey);
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(11, options);
        }
 
        Boolean visible = entity.getVisible();
        if (visible != null) {
            stmt.bindLong(12, visible ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(13, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MetaFields entity) {
        // Mirror of the DatabaseStatement overload for an Android SQLiteStatement; any change to
        // the columns must be made in both overloads.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(2, fieldName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindString(4, visibility);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }
 
        Boolean readOnly = entity.getReadOnly();
        if (readOnly != null) {
            stmt.bindLong(6, readOnly ? 1L: 0L);
        }
 
        Boolean required = entity.getRequired();
        if (required != null) {
            stmt.bindLong(7, required ? 1L: 0L);
        }
 
        Boolean isSystemField = entity.getIsSystemField();
        if (isSystemField != null) {
            stmt.bindLong(8, isSystemField ? 1L: 0L);
        }
 
        String fieldRegex = entity.getFieldRegex();
        if (fieldRegex != null) {
            stmt.bindString(9, fieldRegex);
        }
 
        String personKey = entity.getPersonKey();
        if (personKey != null) {
            stmt.bindString(10, personKey);
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(11, options);
        }
 
        Boolean visible = entity.getVisible();
        if (visible != null) {
            stmt.bindLong(12, visible ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(13, convention_id);
        }
    }

    @Override
    protected final void attachEntity(MetaFields entity) {
        // The base class registers the entity first; the entity then receives the session so it
        // can resolve its convention and run delete, update and refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed here, because the _id column is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MetaFields readEntity(Cursor cursor, int offset) {
        // For the Boolean columns any nonzero value reads as true: 1 gives true, 0 gives false and
        // NULL gives null.
        MetaFields entity = new MetaFields( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fieldName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // visibility
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // readOnly
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // required
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSystemField
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fieldRegex
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // personKey
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // options
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // visible
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MetaFields entity, int offset) {
        // Refills an existing instance using the same conversions as the constructor call above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setFieldName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisibility(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setReadOnly(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setRequired(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsSystemField(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFieldRegex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPersonKey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOptions(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVisible(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setConvention_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MetaFields entity, long rowId) {
        // Writes the SQLite row id back into the primitive id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MetaFields entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MetaFields entity) {
        // Always throws: a primitive id has no null state to test, so this check is not offered.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Cached SELECT prefix with the LEFT JOIN, built on the first call to getSelectDeep and reused
     * afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns come first under alias T, followed by the convention columns
            // under alias T0; loadCurrentDeep depends on this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM personMetaFields T");
            // LEFT JOIN keeps rows whose CONVENTION_ID is NULL or matches no convention; for those
            // rows the T0 columns come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append WHERE or any other clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MetaFields loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's columns starting at cursor index 0.
        MetaFields entity = loadCurrent(cursor, 0, lock);
        // The convention columns start right after this table's: with 13 columns here (indexes 0
        // to 12), the convention is read from index 13 onward.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention stores the joined object together with its key, so a later getConvention
        // on this entity uses it without another query.
        entity.setConvention(convention);

        return entity;    
    }

    public MetaFields loadDeep(Long key) {
        // Requires a single-column primary key, because the WHERE clause built below compares
        // exactly one key.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the key comparison on alias T, with one placeholder for the _id column.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument that fills that placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row is an error, because a lookup by key must match
            // at most one row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single read does not run inside a held identity-scope
            // lock, unlike the rows in loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<MetaFields> loadAllDeepFromCursor(Cursor cursor) {
        // count sizes both the list and the identity-scope reservation up front.
        int count = cursor.getCount();
        List<MetaFields> list = new ArrayList<MetaFields>(count);
        
        // An empty cursor skips the whole block and returns an empty list without locking.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole batch, which is why each row below is
                // loaded with lock false.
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
    
    protected List<MetaFields> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // loadAllDeepFromCursor leaves the cursor open; this wrapper closes it after reading,
            // even when reading fails.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MetaFields> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the SELECT prefix, so it must supply its own keyword,
        // for example WHERE T.TYPE = ?, and must name columns through the aliases T and T0.
        // selectionArg fills its placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
