/*
 * Maps ExhibitorHaveGoodsGroups objects to and from EXHIBITOR_HAVE_GOODS_GROUPS rows, each pairing
 * an exhibitor id with a goods-group id under a convention id. The key is a nullable Long. A null
 * id on insert leaves _id unbound, SQLite assigns the row id, and updateKeyAfterInsert writes it
 * back. hasKey then reports whether an object is stored. The ordinals in Properties must agree
 * with the column order in createTable, the bind indexes and the cursor offsets.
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
 * DAO for table "EXHIBITOR_HAVE_GOODS_GROUPS".
*/
public class ExhibitorHaveGoodsGroupsDao extends AbstractDao<ExhibitorHaveGoodsGroups, Long> {

    /**
     * The same name is spelled out again in createTable and dropTable, which do not use this
     * constant.
     */
    public static final String TABLENAME = "EXHIBITOR_HAVE_GOODS_GROUPS";

    /**
     * Properties of entity ExhibitorHaveGoodsGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Exhibitor_id = new Property(1, Long.class, "Exhibitor_id", false, "EXHIBITOR_ID");
        /**
         * The property is named GoodsGroups_id, but its column is GOODS_GROUPS_ID, so queries must
         * use this Property or that column name.
         */
        public final static Property GoodsGroups_id = new Property(2, Long.class, "GoodsGroups_id", false, "GOODS_GROUPS_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ExhibitorHaveGoodsGroupsDao(DaoConfig config) {
        super(config);
    }
    
    public ExhibitorHaveGoodsGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id without NOT NULL lets SQLite assign a row id when none is bound. The id columns
        // carry no foreign key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"EXHIBITOR_HAVE_GOODS_GROUPS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXHIBITOR_ID\" INTEGER," + // 1: Exhibitor_id
                "\"GOODS_GROUPS_ID\" INTEGER," + // 2: GoodsGroups_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Omitting IF EXISTS makes SQLite fail when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXHIBITOR_HAVE_GOODS_GROUPS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExhibitorHaveGoodsGroups entity) {
        // Clears earlier bindings so that each null field skipped below is NULL in the row.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert SQLite chooses the INTEGER PRIMARY KEY value.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long GoodsGroups_id = entity.getGoodsGroups_id();
        if (GoodsGroups_id != null) {
            stmt.bindLong(3, GoodsGroups_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExhibitorHaveGoodsGroups entity) {
        // Same mapping for Android's SQLiteStatement as the DatabaseStatement overload above; the
        // two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long GoodsGroups_id = entity.getGoodsGroups_id();
        if (GoodsGroups_id != null) {
            stmt.bindLong(3, GoodsGroups_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null for a NULL _id rather than a numeric default.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ExhibitorHaveGoodsGroups readEntity(Cursor cursor, int offset) {
        // Arguments are passed in constructor order, which equals the column ordinals 0 to 3; NULL
        // columns become null.
        ExhibitorHaveGoodsGroups entity = new ExhibitorHaveGoodsGroups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Exhibitor_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // GoodsGroups_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ExhibitorHaveGoodsGroups entity, int offset) {
        // Refreshes an existing object from the row at offset, with the same columns and null
        // checks as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExhibitor_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGoodsGroups_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ExhibitorHaveGoodsGroups entity, long rowId) {
        // Writes SQLite's row id into the object. For example, if a null-id insert gets row 3, id
        // becomes 3, so a later hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ExhibitorHaveGoodsGroups entity) {
        // A null entity returns null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExhibitorHaveGoodsGroups entity) {
        // Null id means not yet stored. The entity is dereferenced directly, so passing null fails
        // here, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao update existing objects through the setters used by readEntity and
        // updateKeyAfterInsert.
        return true;
    }
    
}
