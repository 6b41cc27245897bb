/*
 * Maps SponsorCategory objects to and from the sponsorcategory table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and bindValues copies an entity into statements.
 * The readEntity overloads rebuild an entity from a cursor row. Every method here assumes the
 * column order _id, CATEGORY_NAME, CATEGORY_POSITION, DISPLAY, CONVENTION_ID, matching the
 * Properties ordinals 0 to 4.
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
 * DAO for table "sponsorcategory".
*/
public class SponsorCategoryDao extends AbstractDao<SponsorCategory, Long> {

    public static final String TABLENAME = "sponsorcategory";

    /**
     * Properties of entity SponsorCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must match the column's place in CREATE TABLE and its offset in readEntity;
         * reorder all three together or none.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property CategoryName = new Property(1, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property CategoryPosition = new Property(2, Long.class, "categoryPosition", false, "CATEGORY_POSITION");
        public final static Property Display = new Property(3, String.class, "display", false, "DISPLAY");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public SponsorCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public SponsorCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true makes repeated creation a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases SQLite's row id. The other four columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"sponsorcategory\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CATEGORY_NAME\" TEXT," + // 1: categoryName
                "\"CATEGORY_POSITION\" INTEGER," + // 2: categoryPosition
                "\"DISPLAY\" TEXT," + // 3: display
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sponsorcategory\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SponsorCategory entity) {
        // Resets every parameter to NULL first. Null fields are skipped below, and a reused
        // statement would otherwise keep the last entity's values there.
        stmt.clearBindings();
        // Bind indexes are 1-based. The id is bound even when it is 0, so such an entity is stored
        // under _id 0 instead of getting a new row id.
        stmt.bindLong(1, entity.getId());
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(2, categoryName);
        }
 
        Long categoryPosition = entity.getCategoryPosition();
        if (categoryPosition != null) {
            stmt.bindLong(3, categoryPosition);
        }
 
        String display = entity.getDisplay();
        if (display != null) {
            stmt.bindString(4, display);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SponsorCategory entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(2, categoryName);
        }
 
        Long categoryPosition = entity.getCategoryPosition();
        if (categoryPosition != null) {
            stmt.bindLong(3, categoryPosition);
        }
 
        String display = entity.getDisplay();
        if (display != null) {
            stmt.bindString(4, display);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, with no null test, because _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public SponsorCategory readEntity(Cursor cursor, int offset) {
        // offset shifts every column: with offset 2, the id comes from column 2 and CONVENTION_ID
        // from column 6. isNull is checked first because getLong would turn a NULL into 0.
        SponsorCategory entity = new SponsorCategory( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // categoryName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // categoryPosition
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // display
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SponsorCategory entity, int offset) {
        // Refills an existing instance with the same offsets as the constructing overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCategoryName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryPosition(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDisplay(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SponsorCategory entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, which equals _id because _id aliases
        // the row id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SponsorCategory entity) {
        // Null for a null entity; otherwise the boxed id, which is never null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SponsorCategory entity) {
        // Always throws, so this cannot be used to test whether a category has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows update operations for this entity.
        return true;
    }
    
}
