/*
 * Persists PersonMetaFields rows in PERSON_META_FIELDS, keyed by the long DATA_ID, and can load
 * them with their Person, MetaFields and Convention records in one joined query. Ordinary writes
 * go through bindValues and reads through readEntity, and updateKeyAfterInsert stores each new row
 * id as dataId. The deep path builds a cached SELECT with three LEFT JOINs in getSelectDeep;
 * loadCurrentDeep then walks each cursor row by column offsets and sets the three related objects
 * on the entity. loadDeep, queryDeep and loadAllDeepFromCursor all funnel into it and use the
 * DaoSession given to the two-argument constructor.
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
 * DAO for table "PERSON_META_FIELDS".
*/
public class PersonMetaFieldsDao extends AbstractDao<PersonMetaFields, Long> {

    public static final String TABLENAME = "PERSON_META_FIELDS";

    /**
     * Properties of entity PersonMetaFields.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * DataId is the only primary-key property, so loads by key and loadDeep work on it;
         * DATA_ID and FIELD_ID are NOT NULL and are held as primitive longs.
         */
        public final static Property DataId = new Property(0, long.class, "dataId", true, "DATA_ID");
        public final static Property FieldId = new Property(1, long.class, "fieldId", false, "FIELD_ID");
        public final static Property DataValue = new Property(2, String.class, "dataValue", false, "DATA_VALUE");
        public final static Property Options = new Property(3, String.class, "options", false, "OPTIONS");
        public final static Property Person_id = new Property(4, String.class, "Person_id", false, "PERSON_ID");
        public final static Property MetaFields_id = new Property(5, Long.class, "MetaFields_id", false, "META_FIELDS_ID");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Used by the deep loads and handed to attached entities; null with the one-argument
     * constructor.
     */
    private DaoSession daoSession;

    public PersonMetaFieldsDao(DaoConfig config) {
        super(config);
    }
    
    public PersonMetaFieldsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring DATA_ID as INTEGER PRIMARY KEY makes it an alias of SQLite's row id, which is
        // why updateKeyAfterInsert can copy the insert's row id into dataId.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_META_FIELDS\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dataId
                "\"FIELD_ID\" INTEGER NOT NULL ," + // 1: fieldId
                "\"DATA_VALUE\" TEXT," + // 2: dataValue
                "\"OPTIONS\" TEXT," + // 3: options
                "\"PERSON_ID\" TEXT," + // 4: Person_id
                "\"META_FIELDS_ID\" INTEGER," + // 5: MetaFields_id
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_META_FIELDS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonMetaFields entity) {
        stmt.clearBindings();
        // dataId and fieldId are primitives and are always bound; the nullable fields after them
        // are bound only when set, so clearBindings leaves them NULL otherwise.
        stmt.bindLong(1, entity.getDataId());
        stmt.bindLong(2, entity.getFieldId());
 
        String dataValue = entity.getDataValue();
        if (dataValue != null) {
            stmt.bindString(3, dataValue);
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(4, options);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(5, Person_id);
        }
 
        Long MetaFields_id = entity.getMetaFields_id();
        if (MetaFields_id != null) {
            stmt.bindLong(6, MetaFields_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    /**
     * Must bind the same slots 1–7 as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonMetaFields entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDataId());
        stmt.bindLong(2, entity.getFieldId());
 
        String dataValue = entity.getDataValue();
        if (dataValue != null) {
            stmt.bindString(3, dataValue);
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(4, options);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(5, Person_id);
        }
 
        Long MetaFields_id = entity.getMetaFields_id();
        if (MetaFields_id != null) {
            stmt.bindLong(6, MetaFields_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void attachEntity(PersonMetaFields entity) {
        super.attachEntity(entity);
        // Hands each managed entity this DAO's session as soon as it is attached.
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is the first column of this table's block and is read as a plain long without a null
     * check, since DATA_ID is NOT NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public PersonMetaFields readEntity(Cursor cursor, int offset) {
        // Columns 0 and 1 are read directly as NOT NULL longs; columns 2–6 go through isNull so
        // that an SQL NULL stays a null field.
        PersonMetaFields entity = new PersonMetaFields( //
            cursor.getLong(offset + 0), // dataId
            cursor.getLong(offset + 1), // fieldId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dataValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // options
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Person_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // MetaFields_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PersonMetaFields entity, int offset) {
        entity.setDataId(cursor.getLong(offset + 0));
        entity.setFieldId(cursor.getLong(offset + 1));
        entity.setDataValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOptions(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPerson_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMetaFields_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PersonMetaFields entity, long rowId) {
        // Writes the generated row id back; for example, an insert that gets row id 42 leaves
        // dataId = 42 and returns 42 as the key.
        entity.setDataId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PersonMetaFields entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonMetaFields entity) {
        // dataId is a primitive, so there is no unset value to test for, and every call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Cached after the first call. Column groups come in the order own, Person, MetaFields,
     * Convention, matching the offsets in loadCurrentDeep. Person joins on the text PERSON_ID
     * against ID, and the other two on their _id; the LEFT JOINs keep a row when a referenced
     * record is missing, and the trailing space leaves room for a WHERE clause.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getMetaFieldsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM PERSON_META_FIELDS T");
            builder.append(" LEFT JOIN person T0 ON T.\"PERSON_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN personMetaFields T1 ON T.\"META_FIELDS_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PersonMetaFields loadCurrentDeep(Cursor cursor, boolean lock) {
        // Each related entity is read at the running offset, and the offset then grows by that
        // DAO's column count: with 7 own columns, Person starts at 7, MetaFields at 7 plus
        // Person's count, and Convention after both.
        PersonMetaFields entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        entity.setPerson(person);
        offset += daoSession.getPersonDao().getAllColumns().length;

        MetaFields metaFields = loadCurrentOther(daoSession.getMetaFieldsDao(), cursor, offset);
        entity.setMetaFields(metaFields);
        offset += daoSession.getMetaFieldsDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public PersonMetaFields loadDeep(Long key) {
        // A null key returns null without a query. Otherwise the deep select gets a condition on
        // T's primary key DATA_ID, with its ? bound to key.toString(). No row gives null, more
        // than one row throws IllegalStateException, and exactly one row is loaded with the
        // identity scope locked; the cursor is closed on every path.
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
    public List<PersonMetaFields> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor yields an empty list with no locking. Otherwise the identity scope is
        // locked once and pre-sized to count, and each row is loaded with lock=false; the unlock
        // sits in finally so a failing row cannot leave the scope locked.
        int count = cursor.getCount();
        List<PersonMetaFields> list = new ArrayList<PersonMetaFields>(count);
        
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
    
    protected List<PersonMetaFields> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor even if reading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PersonMetaFields> queryDeep(String where, String... selectionArg) {
        // The caller supplies the whole clause including WHERE, qualifying columns with alias T
        // because more than one joined table has an _id column, e.g. queryDeep("WHERE
        // T.\"PERSON_ID\"=?", personId).
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
