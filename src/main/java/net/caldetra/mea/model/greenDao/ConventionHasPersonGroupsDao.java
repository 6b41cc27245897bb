/*
 * Converts ConventionHasPersonGroups objects to and from SQLite rows through the hooks greenDAO's
 * AbstractDao calls. Schema setup is in createTable and dropTable, statement filling is in
 * bindValues, and the readers turn cursor rows back into objects. After an insert,
 * updateKeyAfterInsert stores the assigned id. All three columns are nullable Longs, and each is
 * written as NULL when null. Each property ordinal equals the column's cursor offset and is one
 * less than its bind index.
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
 * DAO for table "CONVENTION_HAS_PERSON_GROUPS".
*/
public class ConventionHasPersonGroupsDao extends AbstractDao<ConventionHasPersonGroups, Long> {

    public static final String TABLENAME = "CONVENTION_HAS_PERSON_GROUPS";

    /**
     * Properties of entity ConventionHasPersonGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property: ordinal 0 is read at offset + 0 and bound at index 1; group_id and
         * convention_id follow at 1 and 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Group_id = new Property(1, Long.class, "group_id", false, "GROUP_ID");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ConventionHasPersonGroupsDao(DaoConfig config) {
        super(config);
    }
    
    public ConventionHasPersonGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without NOT NULL, _id aliases the SQLite row id, so a row inserted with a null id
        // receives a generated one.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVENTION_HAS_PERSON_GROUPS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: group_id
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVENTION_HAS_PERSON_GROUPS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConventionHasPersonGroups entity) {
        // Clearing first matters because statements are reused: a null group_id would otherwise
        // inherit the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConventionHasPersonGroups entity) {
        // Must bind exactly like the overload above so both statement types store the same row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null, matching the nullable id field.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ConventionHasPersonGroups readEntity(Cursor cursor, int offset) {
        ConventionHasPersonGroups entity = new ConventionHasPersonGroups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // group_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConventionHasPersonGroups entity, int offset) {
        // Refills an existing object from the row at the given offset, in constructor order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ConventionHasPersonGroups entity, long rowId) {
        // Copies the id SQLite assigned into the object, so later updates and hasKey see it as
        // stored.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConventionHasPersonGroups entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConventionHasPersonGroups entity) {
        // Null id means never inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
