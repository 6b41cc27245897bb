/*
 * Maps MenuItems objects to and from the menu_items table, and greenDAO's AbstractDao calls these
 * methods during inserts, updates and queries. createTable and dropTable run the DDL. The two
 * bindValues overloads turn an entity into parameters 1 to 16 of a prepared statement, and readKey
 * and both readEntity forms rebuild it from cursor columns offset to offset + 15. One column order
 * is shared by the Properties ordinals, the CREATE TABLE list, bind indices (ordinal + 1) and
 * cursor positions (offset + ordinal), so any schema change must touch every one. Unlike the
 * link-table DAOs here, the key is a non-null primitive that the caller supplies.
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
 * DAO for table "menu_items".
*/
public class MenuItemsDao extends AbstractDao<MenuItems, Long> {

    public static final String TABLENAME = "menu_items";

    /**
     * Properties of entity MenuItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property is typed long.class rather than Long, marking it as never null; that is
         * why readKey skips the isNull check and hasKey is unsupported.
         */
        public final static Property MenuItemId = new Property(0, long.class, "menuItemId", true, "MENU_ITEM_ID");
        /**
         * Sort and Visibility are Integer properties stored in INTEGER columns and read back with
         * getInt.
         */
        public final static Property Sort = new Property(1, Integer.class, "sort", false, "SORT");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Label = new Property(4, String.class, "label", false, "LABEL");
        public final static Property Visibility = new Property(5, Integer.class, "visibility", false, "VISIBILITY");
        public final static Property Src = new Property(6, String.class, "src", false, "SRC");
        public final static Property Extern = new Property(7, String.class, "extern", false, "EXTERN");
        public final static Property Session = new Property(8, String.class, "session", false, "SESSION");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Icon = new Property(10, String.class, "icon", false, "ICON");
        /**
         * RelatedId (11) and ParentId (13) are single Long ids, while MultipleRelatedIds (12)
         * holds its ids as TEXT.
         */
        public final static Property RelatedId = new Property(11, Long.class, "relatedId", false, "RELATED_ID");
        public final static Property MultipleRelatedIds = new Property(12, String.class, "multipleRelatedIds", false, "MULTIPLE_RELATED_IDS");
        public final static Property ParentId = new Property(13, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Json = new Property(14, String.class, "json", false, "JSON");
        public final static Property Convention_id = new Property(15, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public MenuItemsDao(DaoConfig config) {
        super(config);
    }
    
    public MenuItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // createTable(db, true) issues CREATE TABLE IF NOT EXISTS "menu_items" (...), so a repeat
        // call on an existing table is a no-op; with false a repeat call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MENU_ITEM_ID is INTEGER PRIMARY KEY, so it is SQLite's rowid: inserting id 42 creates
        // row id 42.
        db.execSQL("CREATE TABLE " + constraint + "\"menu_items\" (" + //
                "\"MENU_ITEM_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: menuItemId
                "\"SORT\" INTEGER," + // 1: sort
                "\"KEY\" TEXT," + // 2: key
                "\"TYPE\" TEXT," + // 3: type
                "\"LABEL\" TEXT," + // 4: label
                "\"VISIBILITY\" INTEGER," + // 5: visibility
                "\"SRC\" TEXT," + // 6: src
                "\"EXTERN\" TEXT," + // 7: extern
                "\"SESSION\" TEXT," + // 8: session
                "\"URL\" TEXT," + // 9: url
                "\"ICON\" TEXT," + // 10: icon
                "\"RELATED_ID\" INTEGER," + // 11: relatedId
                "\"MULTIPLE_RELATED_IDS\" TEXT," + // 12: multipleRelatedIds
                "\"PARENT_ID\" INTEGER," + // 13: parentId
                "\"JSON\" TEXT," + // 14: json
                "\"CONVENTION_ID\" INTEGER);"); // 15: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op instead of an error; the table's
        // data is gone either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"menu_items\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuItems entity) {
        // Statements are reused, and SQLite keeps bindings until cleared; without this a null
        // field would carry over the previous entity's value.
        stmt.clearBindings();
        // The key is bound unconditionally: a primitive long has no null case, so an unset id goes
        // in as 0.
        stmt.bindLong(1, entity.getMenuItemId());
 
        Integer sort = entity.getSort();
        // Nullable fields are bound only when present, and indices that are skipped stay NULL
        // after clearBindings. Integer widens to long for bindLong, so sort 3 binds as 3L.
        if (sort != null) {
            stmt.bindLong(2, sort);
        }
 
        String key = entity.getKey();
        if (key != null) {
            // Text fields use bindString at index ordinal + 1; key has ordinal 2, hence index 3.
            stmt.bindString(3, key);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
 
        Integer visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindLong(6, visibility);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(7, src);
        }
 
        String extern = entity.getExtern();
        if (extern != null) {
            stmt.bindString(8, extern);
        }
 
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(9, session);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(11, icon);
        }
 
        Long relatedId = entity.getRelatedId();
        if (relatedId != null) {
            stmt.bindLong(12, relatedId);
        }
 
        String multipleRelatedIds = entity.getMultipleRelatedIds();
        if (multipleRelatedIds != null) {
            stmt.bindString(13, multipleRelatedIds);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(15, json);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Index 16 is the last parameter, matching ordinal 15 of convention_id.
            stmt.bindLong(16, convention_id);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; changing one without
     * the other makes the stored row depend on which statement type was used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuItems entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMenuItemId());
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(2, sort);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
 
        Integer visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindLong(6, visibility);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(7, src);
        }
 
        String extern = entity.getExtern();
        if (extern != null) {
            stmt.bindString(8, extern);
        }
 
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(9, session);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(11, icon);
        }
 
        Long relatedId = entity.getRelatedId();
        if (relatedId != null) {
            stmt.bindLong(12, relatedId);
        }
 
        String multipleRelatedIds = entity.getMultipleRelatedIds();
        if (multipleRelatedIds != null) {
            stmt.bindString(13, multipleRelatedIds);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(15, json);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(16, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key without a NULL check, since the column is NOT NULL and the field is
        // primitive; with offset 0 it reads column 0.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MenuItems readEntity(Cursor cursor, int offset) {
        // Builds the entity in constructor argument order. Each nullable column is checked with
        // isNull first so SQL NULL stays a Java null; sort and visibility come back through getInt
        // and autobox to Integer.
        MenuItems entity = new MenuItems( //
            cursor.getLong(offset + 0), // menuItemId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // sort
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // label
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // visibility
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // src
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extern
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // session
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // icon
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // relatedId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // multipleRelatedIds
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // parentId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // json
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MenuItems entity, int offset) {
        // Overwrites every field of an existing instance, key included, with the same mapping as
        // the constructing readEntity.
        entity.setMenuItemId(cursor.getLong(offset + 0));
        entity.setSort(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVisibility(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSrc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtern(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSession(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIcon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRelatedId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setMultipleRelatedIds(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setParentId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setJson(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setConvention_id(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MenuItems entity, long rowId) {
        // Because MENU_ITEM_ID aliases the rowid, rowId equals the bound id, e.g. binding 42
        // returns 42; the setter keeps the entity in step with the row.
        entity.setMenuItemId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MenuItems entity) {
        // A null entity yields null; otherwise the primitive id is boxed and is never null, so an
        // unset id reads as 0.
        if(entity != null) {
            return entity.getMenuItemId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MenuItems entity) {
        // Always throws: a primitive key cannot express "not yet assigned", so code handling
        // MenuItems must not depend on hasKey.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows AbstractDao update calls on rows of this table.
        return true;
    }
    
}
