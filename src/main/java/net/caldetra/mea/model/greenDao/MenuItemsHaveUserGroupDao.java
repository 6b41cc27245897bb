/*
 * Maps MenuItemsHaveUserGroup objects to and from the MenuItems_have_UserGroup table for
 * greenDAO's AbstractDao. createTable and dropTable run the DDL, bindValues fills statement
 * parameters 1 to 4 from an entity, and readKey and readEntity read columns offset to offset + 3
 * back. Properties ordinals, the CREATE TABLE list, bind indices (ordinal + 1) and cursor
 * positions (offset + ordinal) all follow one order, so they must change together. The key is a
 * nullable Long that SQLite fills on insert and updateKeyAfterInsert writes back.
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
 * DAO for table "MenuItems_have_UserGroup".
*/
public class MenuItemsHaveUserGroupDao extends AbstractDao<MenuItemsHaveUserGroup, Long> {

    public static final String TABLENAME = "MenuItems_have_UserGroup";

    /**
     * Properties of entity MenuItemsHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; Id maps
         * to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MenuItems_id = new Property(1, Long.class, "MenuItems_id", false, "MENU_ITEMS_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public MenuItemsHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public MenuItemsHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true prefixes IF NOT EXISTS, so repeated setup on an existing table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MenuItems_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MENU_ITEMS_ID\" INTEGER," + // 1: MenuItems_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MenuItems_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuItemsHaveUserGroup entity) {
        // SQLite keeps bindings on a reused statement until cleared; this prevents a null field
        // from inheriting the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound inserts NULL, which makes SQLite assign the next rowid to the
        // INTEGER PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long MenuItems_id = entity.getMenuItems_id();
        if (MenuItems_id != null) {
            stmt.bindLong(2, MenuItems_id);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(3, UserGroup_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Identical binding for Android's SQLiteStatement; keep it in step with the DatabaseStatement
     * overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuItemsHaveUserGroup entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long MenuItems_id = entity.getMenuItems_id();
        if (MenuItems_id != null) {
            stmt.bindLong(2, MenuItems_id);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(3, UserGroup_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at this entity's first column: offset 0 reads column 0, offset 4 reads column
        // 4; NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MenuItemsHaveUserGroup readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps SQL NULL as a Java null rather than a number; columns are read
        // offset + 0 to offset + 3.
        MenuItemsHaveUserGroup entity = new MenuItemsHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // MenuItems_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MenuItemsHaveUserGroup entity, int offset) {
        // Refreshes an existing instance in place, with the same mapping as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMenuItems_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MenuItemsHaveUserGroup entity, long rowId) {
        // Stores the row id SQLite assigned; for an INTEGER PRIMARY KEY the row id is the _id
        // value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MenuItemsHaveUserGroup entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MenuItemsHaveUserGroup entity) {
        // Dereferences entity, so it needs a non-null argument; a null id means the object has no
        // row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao update existing rows of this table.
        return true;
    }
    
}
