/*
 * Maps NomineeCategory entities to the NOMINEE_CATEGORY table for greenDAO. bindValues puts id,
 * name and convention id into statement parameters 1 to 3, and readEntity takes them from cursor
 * columns offset+0 to offset+2. The createTable column order, the property ordinals and both
 * mappings must match. The key is a primitive long that is always bound, so inserts store the
 * entity's own id.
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
 * DAO for table "NOMINEE_CATEGORY".
*/
public class NomineeCategoryDao extends AbstractDao<NomineeCategory, Long> {

    public static final String TABLENAME = "NOMINEE_CATEGORY";

    /**
     * Properties of entity NomineeCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public NomineeCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public NomineeCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY NOT NULL, so it is the rowid and every insert must supply it,
        // which bindValues always does.
        db.execSQL("CREATE TABLE " + constraint + "\"NOMINEE_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOMINEE_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NomineeCategory entity) {
        // Clearing first makes a skipped name or convention id go in as NULL, not as a value from
        // an earlier use of this statement.
        stmt.clearBindings();
        // Parameter 1 carries the id unconditionally; name and convention id are bound only when
        // non-null, so a category with a null name is stored with NAME as NULL.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NomineeCategory entity) {
        // Same mapping as the DatabaseStatement overload, for the platform SQLiteStatement; both
        // must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check, because _id cannot be NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public NomineeCategory readEntity(Cursor cursor, int offset) {
        NomineeCategory entity = new NomineeCategory( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NomineeCategory entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NomineeCategory entity, long rowId) {
        // The rowid equals the _id that was bound, so this writes back the same value, e.g. 5 for
        // a category inserted with id 5.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NomineeCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NomineeCategory entity) {
        // With a primitive key an unset id cannot be recognised, so every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
