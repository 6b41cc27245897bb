/*
 * Maps MetaFieldOptions entities to rows of the META_FIELD_OPTIONS table and back, on top of
 * greenDAO's AbstractDao. Writes go through the two bindValues overloads, which copy entity fields
 * into statement parameters in column order. Reads go through readKey and readEntity, which pull
 * the same columns from a cursor starting at a given offset. The id is a nullable Long, so an
 * entity inserted without one receives the row id SQLite assigns, and updateKeyAfterInsert copies
 * that id back. A query built lazily and then cached lists the options whose FIELD_ID equals a
 * given value.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "META_FIELD_OPTIONS".
*/
public class MetaFieldOptionsDao extends AbstractDao<MetaFieldOptions, Long> {

    public static final String TABLENAME = "META_FIELD_OPTIONS";

    /**
     * Properties of entity MetaFieldOptions.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 fix the column order shared by createTable, bindValues (parameter index
         * = ordinal + 1) and readEntity (cursor column = offset + ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OptionId = new Property(1, Long.class, "optionId", false, "OPTION_ID");
        public final static Property FieldId = new Property(2, Long.class, "fieldId", false, "FIELD_ID");
        public final static Property OptionName = new Property(3, String.class, "optionName", false, "OPTION_NAME");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null until the first call to _queryPersonMetaFields_MetaFieldOptionsList builds it; every
     * later call reuses the same instance.
     */
    private Query<MetaFieldOptions> personMetaFields_MetaFieldOptionsListQuery;

    public MetaFieldOptionsDao(DaoConfig config) {
        super(config);
    }
    
    public MetaFieldOptionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without NOT NULL, so inserting NULL there makes SQLite assign
        // the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"META_FIELD_OPTIONS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OPTION_ID\" INTEGER," + // 1: optionId
                "\"FIELD_ID\" INTEGER," + // 2: fieldId
                "\"OPTION_NAME\" TEXT," + // 3: optionName
                "\"POSITION\" INTEGER," + // 4: position
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"META_FIELD_OPTIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MetaFieldOptions entity) {
        // The statement is reused, and a null field below is skipped rather than bound, so
        // clearing first makes that parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert takes a new row id from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long optionId = entity.getOptionId();
        if (optionId != null) {
            stmt.bindLong(2, optionId);
        }
 
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            stmt.bindLong(3, fieldId);
        }
 
        String optionName = entity.getOptionName();
        if (optionName != null) {
            stmt.bindString(4, optionName);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer position widens to long here; readEntity reads it back with getInt.
            stmt.bindLong(5, position);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MetaFieldOptions entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement;
        // both overloads must follow the column order of createTable.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long optionId = entity.getOptionId();
        if (optionId != null) {
            stmt.bindLong(2, optionId);
        }
 
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            stmt.bindLong(3, fieldId);
        }
 
        String optionName = entity.getOptionName();
        if (optionName != null) {
            stmt.bindString(4, optionName);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is nullable, so a NULL _id comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MetaFieldOptions readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor: with offset 0 columns 0 to 5
        // are read, while a cursor that places these columns after others passes their start
        // index.
        MetaFieldOptions entity = new MetaFieldOptions( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // optionId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // fieldId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // optionName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MetaFieldOptions entity, int offset) {
        // Refills an existing instance in place, using the same column-by-column conversions as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOptionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFieldId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOptionName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MetaFieldOptions entity, long rowId) {
        // Stores the SQLite row id in the entity, so the caller's object carries the key it was
        // inserted under.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MetaFieldOptions entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MetaFieldOptions entity) {
        // True only for a non-null id; an entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "metaFieldOptionsList" to-many relationship of PersonMetaFields. */
    public List<MetaFieldOptions> _queryPersonMetaFields_MetaFieldOptionsList(Long fieldId) {
        // Locking on the DAO lets only one thread build and store the shared query.
        synchronized (this) {
            if (personMetaFields_MetaFieldOptionsListQuery == null) {
                QueryBuilder<MetaFieldOptions> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; each call sets the real value below.
                queryBuilder.where(Properties.FieldId.eq(null));
                personMetaFields_MetaFieldOptionsListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands back a copy owned by this thread, so setting the parameter does
        // not disturb other threads using the same cached query.
        Query<MetaFieldOptions> query = personMetaFields_MetaFieldOptionsListQuery.forCurrentThread();
        query.setParameter(0, fieldId);
        return query.list();
    }

}
