/*
 * Maps UserGroup objects to rows of the "USER_GROUP" table for greenDAO. The key at position 1 is
 * bound unconditionally, and SHORT_NAME and NAME are bound only when non-null, at positions 2 and
 * 3. readEntity reads the same three columns from any cursor offset, either into a new UserGroup
 * or into an existing one. No relation is loaded, and the session passed to the second constructor
 * is only handed to the superclass.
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
 * DAO for table "USER_GROUP".
*/
public class UserGroupDao extends AbstractDao<UserGroup, Long> {

    /**
     * The CREATE and DROP statements below repeat this name literally; a rename must touch them
     * too.
     */
    public static final String TABLENAME = "USER_GROUP";

    /**
     * Properties of entity UserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets in readEntity and one less than the bind
         * positions in bindValues.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property ShortName = new Property(1, String.class, "shortName", false, "SHORT_NAME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }

    public UserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public UserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY NOT NULL, matching UserGroup's primitive id. Both name
        // columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"SHORT_NAME\" TEXT," + // 1: shortName
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserGroup entity) {
        // Clearing first ensures a null shortName or name is written as NULL rather than a value
        // left over from an earlier bind.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(2, shortName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserGroup entity) {
        // Mirrors the DatabaseStatement overload; keep positions identical in both.
        stmt.clearBindings();
        // The id cannot be null, so it is bound every time.
        stmt.bindLong(1, entity.getId());
 
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(2, shortName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Read without a null check because the key column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public UserGroup readEntity(Cursor cursor, int offset) {
        // Offset-based reading lets these three columns be taken from a wider joined row.
        UserGroup entity = new UserGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // shortName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserGroup entity, int offset) {
        // Overwrites every field in place; NULL columns become null strings.
        entity.setId(cursor.getLong(offset + 0));
        entity.setShortName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserGroup entity, long rowId) {
        // Writes the rowid SQLite assigned back as the entity's id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserGroup entity) {
        // Null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserGroup entity) {
        // A primitive id has no unset state, so every call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
