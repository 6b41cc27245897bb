/*
 * Maps PersonHasGroups objects to and from the person_has_groups table through greenDAO's
 * AbstractDao, keyed by a generated Long row id. The bindValues overloads fill parameters 1 to 3
 * from the entity, and readKey and readEntity read columns offset to offset+2.
 * updateKeyAfterInsert then copies the new row id back into the entity. The same column order must
 * hold across Properties, the CREATE statement, the bind indexes and the cursor offsets.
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
 * DAO for table "person_has_groups".
*/
public class PersonHasGroupsDao extends AbstractDao<PersonHasGroups, Long> {

    public static final String TABLENAME = "person_has_groups";

    /**
     * Properties of entity PersonHasGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A TEXT column holding a Person ID; createTable declares no foreign key, so the schema
         * does not check that the person exists.
         */
        public final static Property Person_id = new Property(1, String.class, "Person_id", false, "PERSON_ID");
        public final static Property Group_id = new Property(2, Long.class, "group_id", false, "GROUP_ID");
    }

    public PersonHasGroupsDao(DaoConfig config) {
        super(config);
    }
    
    public PersonHasGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"person_has_groups\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PERSON_ID\" TEXT," + // 1: Person_id
                "\"GROUP_ID\" INTEGER);"); // 2: group_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"person_has_groups\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonHasGroups entity) {
        // Clearing is required because null fields are skipped, so a value bound earlier on a
        // reused statement would otherwise remain.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving id unbound when it is null lets SQLite assign the next row id to _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(2, Person_id);
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(3, group_id);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, applied to a plain Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonHasGroups entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(2, Person_id);
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(3, group_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, otherwise the row id as a Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PersonHasGroups readEntity(Cursor cursor, int offset) {
        PersonHasGroups entity = new PersonHasGroups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Person_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // group_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PersonHasGroups entity, int offset) {
        // Overwrites all three fields of the given entity, setting each to null where its column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPerson_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PersonHasGroups entity, long rowId) {
        // Writes the SQLite-assigned row id, for example 7, into the entity so that getKey and
        // hasKey see it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PersonHasGroups entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonHasGroups entity) {
        // True when an id is present; the entity itself must not be null, since getId is called on
        // it directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
