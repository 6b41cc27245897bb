/*
 * Maps CustomPage objects to rows of the CUSTOM_PAGE table for the greenDAO base class. Unlike
 * CustomEventDao, its key page_id is a primitive long: it is always bound on insert, read without
 * a null check and declared NOT NULL, and hasKey cannot answer for it. The Properties ordinals,
 * the column order in createTable, the bind positions and the cursor offsets share one numbering
 * and must change together.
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
 * DAO for table "CUSTOM_PAGE".
*/
public class CustomPageDao extends AbstractDao<CustomPage, Long> {

    public static final String TABLENAME = "CUSTOM_PAGE";

    /**
     * Properties of entity CustomPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Declared with the primitive long type, matching CustomPage.page_id and the NOT NULL key
         * column.
         */
        public final static Property Page_id = new Property(0, long.class, "page_id", true, "_id");
        public final static Property Page_key = new Property(1, String.class, "page_key", false, "PAGE_KEY");
        public final static Property Page_name = new Property(2, String.class, "page_name", false, "PAGE_NAME");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public CustomPageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class only; no field keeps it, and attachEntity is not
     * overridden here.
     */
    public CustomPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_PAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: page_id
                "\"PAGE_KEY\" TEXT," + // 1: page_key
                "\"PAGE_NAME\" TEXT," + // 2: page_name
                "\"DATA\" TEXT," + // 3: data
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_PAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomPage entity) {
        stmt.clearBindings();
        // Always bound, even when never set, so a page with page_id 0 is inserted with _id 0
        // rather than a rowid the database chooses.
        stmt.bindLong(1, entity.getPage_id());
 
        String page_key = entity.getPage_key();
        // Null text fields stay unbound and, after clearBindings, are written as NULL.
        if (page_key != null) {
            stmt.bindString(2, page_key);
        }
 
        String page_name = entity.getPage_name();
        if (page_name != null) {
            stmt.bindString(3, page_name);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomPage entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPage_id());
 
        String page_key = entity.getPage_key();
        if (page_key != null) {
            stmt.bindString(2, page_key);
        }
 
        String page_name = entity.getPage_name();
        if (page_name != null) {
            stmt.bindString(3, page_name);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is made, because the key column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public CustomPage readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal; only the text fields and convention_id can
        // come back null.
        CustomPage entity = new CustomPage( //
            cursor.getLong(offset + 0), // page_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // page_key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // page_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // data
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CustomPage entity, int offset) {
        entity.setPage_id(cursor.getLong(offset + 0));
        entity.setPage_key(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPage_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CustomPage entity, long rowId) {
        // Writes the rowid returned by the insert back into the primitive key.
        entity.setPage_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CustomPage entity) {
        if(entity != null) {
            return entity.getPage_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomPage entity) {
        // Every call throws; with a primitive key there is no absent-key state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because CustomPage exposes setters, which updateKeyAfterInsert and the in-place
        // readEntity use.
        return true;
    }
    
}
