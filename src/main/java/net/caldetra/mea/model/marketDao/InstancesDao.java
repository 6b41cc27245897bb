/*
 * Maps Instances objects to the INSTANCES table and back for greenDAO. Properties lists each field
 * with its column index and name. createTable and dropTable hold the statements DaoMaster runs.
 * The two bindValues methods fill insert and update statements, the readEntity methods fill
 * objects from a cursor row, and all of them follow the same column order 0 to 7. The key is the
 * primitive id, so after an insert SQLite's row id is written back into the entity.
 */
package net.caldetra.mea.model.marketDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "INSTANCES".
*/
public class InstancesDao extends AbstractDao<Instances, Long> {

    public static final String TABLENAME = "INSTANCES";

    /**
     * Properties of entity Instances.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's index, matching the cursor offsets in readEntity; the
         * last is the SQL column name used by query builders.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Icon = new Property(1, String.class, "icon", false, "ICON");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        /**
         * Declared as Boolean but held in an INTEGER column as 1 or 0.
         */
        public final static Property PublicAccess = new Property(3, Boolean.class, "publicAccess", false, "PUBLIC_ACCESS");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(5, String.class, "desc", false, "DESC");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property LastAccess = new Property(7, Long.class, "lastAccess", false, "LAST_ACCESS");
    }

    public InstancesDao(DaoConfig config) {
        super(config);
    }
    
    public InstancesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the keyword apart from the table name in the joined SQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each column's SQL type matches how bindValues binds it: TEXT for strings, INTEGER for
        // the boolean, the Long and the key.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTANCES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"ICON\" TEXT," + // 1: icon
                "\"CODE\" TEXT," + // 2: code
                "\"PUBLIC_ACCESS\" INTEGER," + // 3: publicAccess
                "\"NAME\" TEXT," + // 4: name
                "\"DESC\" TEXT," + // 5: desc
                "\"URL\" TEXT," + // 6: url
                "\"LAST_ACCESS\" INTEGER);"); // 7: lastAccess
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "INSTANCES".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTANCES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Instances entity) {
        // Statements are reused, so clearing first keeps a value bound for an earlier entity from
        // leaking into a column that is null on this one. A skipped index then binds as NULL.
        stmt.clearBindings();
        // Statement positions count from 1, one above the Property index, so property 0 binds at
        // position 1.
        stmt.bindLong(1, entity.getId());
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(2, icon);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        Boolean publicAccess = entity.getPublicAccess();
        if (publicAccess != null) {
            // For example, TRUE binds 1 and FALSE binds 0; readEntity turns any nonzero value back
            // into true.
            stmt.bindLong(4, publicAccess ? 1L: 0L);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        Long lastAccess = entity.getLastAccess();
        if (lastAccess != null) {
            stmt.bindLong(8, lastAccess);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; a column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Instances entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(2, icon);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        Boolean publicAccess = entity.getPublicAccess();
        if (publicAccess != null) {
            stmt.bindLong(4, publicAccess ? 1L: 0L);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        Long lastAccess = entity.getLastAccess();
        if (lastAccess != null) {
            stmt.bindLong(8, lastAccess);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first column of the entity's block, which starts at offset within
        // the cursor row.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Instances readEntity(Cursor cursor, int offset) {
        // Every non-key column is checked with isNull first, so SQL NULL becomes a Java null
        // rather than 0 or false.
        Instances entity = new Instances( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // icon
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // publicAccess
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // desc
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // lastAccess
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Instances entity, int offset) {
        // Fills an existing object in place, with the same offsets and null handling as the
        // constructor-based overload above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setIcon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // getShort(...) != 0 maps 1 to true and 0 to false; NULL gives null.
        entity.setPublicAccess(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastAccess(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Instances entity, long rowId) {
        // Writes SQLite's assigned row id into the entity. For example, a row inserted as id 5
        // returns 5 here.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Instances entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Instances entity) {
        // Any caller asking whether an Instances has a key gets this exception. The primitive id
        // cannot be null, so there is no unset state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets readEntity refresh an existing object and lets update write an entity back by
        // key.
        return true;
    }
    
}
