/*
 * Maps NotificationsHaveUserGroup objects to and from the NOTIFICATIONS_HAVE_USER_GROUP table
 * through greenDAO's AbstractDao, keyed by a generated Long row id. createTable and dropTable
 * manage the schema. The two bindValues overloads copy entity fields into statement parameters 1
 * to 4, and readKey and both readEntity methods copy cursor columns offset to offset+3 back out.
 * After an insert, updateKeyAfterInsert writes the new row id into the entity, where getKey and
 * hasKey later find it. Column positions must agree across Properties, the CREATE statement, the
 * bind indexes and the cursor offsets.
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
 * DAO for table "NOTIFICATIONS_HAVE_USER_GROUP".
*/
public class NotificationsHaveUserGroupDao extends AbstractDao<NotificationsHaveUserGroup, Long> {

    public static final String TABLENAME = "NOTIFICATIONS_HAVE_USER_GROUP";

    /**
     * Properties of entity NotificationsHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag set marks _id as the key column; bind index 1 and
         * cursor offset+0 refer to the same column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Notifications_id = new Property(1, Long.class, "Notifications_id", false, "NOTIFICATIONS_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public NotificationsHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationsHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATIONS_HAVE_USER_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NOTIFICATIONS_ID\" INTEGER," + // 1: Notifications_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATIONS_HAVE_USER_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationsHaveUserGroup entity) {
        // Clearing first matters because null fields below are skipped rather than bound, so on a
        // reused statement a value left from the previous entity would otherwise be written again.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which is NULL, and SQLite then assigns a new row
        // id to the INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Notifications_id = entity.getNotifications_id();
        if (Notifications_id != null) {
            stmt.bindLong(2, Notifications_id);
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
     * Same bindings as the DatabaseStatement overload, applied to a plain Android SQLiteStatement;
     * the two must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationsHaveUserGroup entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Notifications_id = entity.getNotifications_id();
        if (Notifications_id != null) {
            stmt.bindLong(2, Notifications_id);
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
        // Reads the key from the first column of this entity's block in the row and returns null
        // when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NotificationsHaveUserGroup readEntity(Cursor cursor, int offset) {
        NotificationsHaveUserGroup entity = new NotificationsHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Notifications_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NotificationsHaveUserGroup entity, int offset) {
        // Refills an existing entity in place; every field is overwritten, and a NULL column sets
        // its field to null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotifications_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NotificationsHaveUserGroup entity, long rowId) {
        // Stores the row id chosen by SQLite, for example 42, in the entity and returns that same
        // value as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NotificationsHaveUserGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotificationsHaveUserGroup entity) {
        // True once the entity has an id, either set by the caller or filled in after insert;
        // unlike getKey, it calls getId on the entity with no null check.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
