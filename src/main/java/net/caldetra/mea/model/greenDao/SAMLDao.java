/*
 * Maps SAML objects to and from the SAML table for greenDAO's AbstractDao. The static createTable
 * and dropTable manage the schema, bindValues copies an entity into insert or update statements,
 * and the readEntity overloads rebuild entities from cursor rows. All of these rely on one fixed
 * column order, which the Properties ordinals also record. The key is the entity's own long id,
 * which updateKeyAfterInsert overwrites with the row id that SQLite returns.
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
 * DAO for table "SAML".
*/
public class SAMLDao extends AbstractDao<SAML, Long> {

    public static final String TABLENAME = "SAML";

    /**
     * Properties of entity SAML.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Each ordinal must equal the column's place in CREATE TABLE and its offset in readEntity,
         * or reads and queries pick the wrong column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property TextColor = new Property(4, String.class, "textColor", false, "TEXT_COLOR");
        public final static Property BackgroundColor = new Property(5, String.class, "backgroundColor", false, "BACKGROUND_COLOR");
        public final static Property Position = new Property(6, Integer.class, "position", false, "POSITION");
    }

    public SAMLDao(DaoConfig config) {
        super(config);
    }
    
    public SAMLDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing schema does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, INTEGER PRIMARY KEY makes _id the row id alias. No other column is NOT NULL,
        // so every non-key field may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SAML\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"DISPLAY_NAME\" TEXT," + // 2: displayName
                "\"ICON\" TEXT," + // 3: icon
                "\"TEXT_COLOR\" TEXT," + // 4: textColor
                "\"BACKGROUND_COLOR\" TEXT," + // 5: backgroundColor
                "\"POSITION\" INTEGER);"); // 6: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SAML\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SAML entity) {
        // Clearing resets every parameter to NULL. Null fields below are skipped rather than
        // bound, so without this a reused statement would keep the previous entity's values for
        // them.
        stmt.clearBindings();
        // Parameter indexes start at 1, so column offset 0 binds at 1. The id is always bound, so
        // an entity left at id 0 is stored with _id 0 instead of getting a fresh row id, and two
        // such inserts collide on the key.
        stmt.bindLong(1, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(5, textColor);
        }
 
        String backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            stmt.bindString(6, backgroundColor);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(7, position);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement; keep
     * the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SAML entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(5, textColor);
        }
 
        String backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            stmt.bindString(6, backgroundColor);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(7, position);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; no null test is needed because _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public SAML readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so with offset 3 the id comes
        // from column 3 and POSITION from column 9. Each nullable column is tested with isNull
        // first, because getInt alone would turn a NULL POSITION into 0.
        SAML entity = new SAML( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // textColor
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // backgroundColor
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // position
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SAML entity, int offset) {
        // Overwrites every field of an existing instance, using the same offsets as the
        // constructing overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTextColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBackgroundColor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPosition(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SAML entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity so that its id matches the stored
        // _id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SAML entity) {
        // A null entity gives a null key. Otherwise the primitive id is boxed, so the key is never
        // null, even when the id is 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SAML entity) {
        // Always throws, so no caller can use this method to ask whether a SAML has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
