/*
 * Reads and writes GroupIsInGroup objects in the GROUP_IS_IN_GROUP table through greenDAO's
 * AbstractDao hooks. Every column here, _id included, is a nullable Long. A null id is left
 * unbound on insert so SQLite assigns the row id, and updateKeyAfterInsert stores that id back
 * into the object. Bind positions 1 to 3 and cursor offsets 0 to 2 follow the Properties ordinals.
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
 * DAO for table "GROUP_IS_IN_GROUP".
*/
public class GroupIsInGroupDao extends AbstractDao<GroupIsInGroup, Long> {

    public static final String TABLENAME = "GROUP_IS_IN_GROUP";

    /**
     * Properties of entity GroupIsInGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is Long.class, not long, which lets hasKey answer with a null check and lets new
         * objects be inserted without an id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupID = new Property(1, Long.class, "groupID", false, "GROUP_ID");
        public final static Property ParentID = new Property(2, Long.class, "parentID", false, "PARENT_ID");
    }

    public GroupIsInGroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupIsInGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL here, so it may be left out on insert; as an INTEGER PRIMARY KEY it
        // then takes the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_IS_IN_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: groupID
                "\"PARENT_ID\" INTEGER);"); // 2: parentID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_IS_IN_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupIsInGroup entity) {
        // Resets all parameters so values from an earlier object cannot carry over to this one.
        // Each null field below is skipped and so written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns a new row id. A set id, say 12, makes the
        // statement write the row with _id 12.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindLong(2, groupID);
        }
 
        Long parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindLong(3, parentID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupIsInGroup entity) {
        // Same binding as the DatabaseStatement overload above, here for the platform
        // SQLiteStatement type; the two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindLong(2, groupID);
        }
 
        Long parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindLong(3, parentID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull so that a NULL column maps to a null key instead of a primitive value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupIsInGroup readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull because all three fields are Long objects. For
        // example, a row (4, 9, NULL) yields id 4, groupID 9 and a null parentID.
        GroupIsInGroup entity = new GroupIsInGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // parentID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupIsInGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setParentID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GroupIsInGroup entity, long rowId) {
        // After an insert with a null id, this copies the new row id into the object so that later
        // update or delete calls find the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupIsInGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupIsInGroup entity) {
        // An object has a key only when its id is non-null. An object built with the no-argument
        // constructor returns false until an insert fills the id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
