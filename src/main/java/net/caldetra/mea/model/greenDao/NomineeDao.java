/*
 * Maps Nominee entities to the NOMINEE table for greenDAO. bindValues writes the six fields to
 * statement parameters 1 to 6, and readEntity reads them from cursor columns offset+0 to offset+5,
 * following the property ordinals and the CREATE TABLE columns. The id and the category id are
 * primitive longs in NOT NULL columns, so they are bound on every write and read without a null
 * check. The others are bound only when non-null and come back as null from NULL columns.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "NOMINEE".
*/
public class NomineeDao extends AbstractDao<Nominee, Long> {

    public static final String TABLENAME = "NOMINEE";

    /**
     * Properties of entity Nominee.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        /**
         * Declared with long.class, unlike the nullable Convention_id, to match the primitive
         * field and the NOT NULL column.
         */
        public final static Property NomineeCategory_id = new Property(4, long.class, "NomineeCategory_id", false, "NOMINEE_CATEGORY_ID");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public NomineeDao(DaoConfig config) {
        super(config);
    }
    
    public NomineeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOMINEE_CATEGORY_ID is NOT NULL, so every write must supply it; bindValues always does.
        db.execSQL("CREATE TABLE " + constraint + "\"NOMINEE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"URL\" TEXT," + // 3: url
                "\"NOMINEE_CATEGORY_ID\" INTEGER NOT NULL ," + // 4: NomineeCategory_id
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOMINEE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Nominee entity) {
        // Clearing first makes each skipped optional field go in as NULL, not as a value left from
        // an earlier use of this statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        // Bound without a check because the field is a primitive long, so a nominee never given a
        // category is stored with 0.
        stmt.bindLong(5, entity.getNomineeCategory_id());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for the platform SQLiteStatement; both must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Nominee entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getNomineeCategory_id());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check, because _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Nominee readEntity(Cursor cursor, int offset) {
        // offset lets this read a nominee from any column position. The category id at offset+4 is
        // read directly; the convention id at offset+5 is read only when the column is not NULL.
        Nominee entity = new Nominee( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getLong(offset + 4), // NomineeCategory_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Nominee entity, int offset) {
        // Overwrites all six fields of an existing instance from the row, in the same column order
        // as the constructor call above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNomineeCategory_id(cursor.getLong(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Nominee entity, long rowId) {
        // _id is INTEGER PRIMARY KEY and so the rowid, which means an insert that bound id 5
        // returns rowId 5 and the entity keeps 5.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Nominee entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Nominee entity) {
        // With a primitive key an unset id cannot be recognised, so every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
