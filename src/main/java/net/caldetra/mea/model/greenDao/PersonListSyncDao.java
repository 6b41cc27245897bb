/*
 * Maps PersonListSync to the keyless PERSON_LIST_SYNC table. createTable and dropTable manage the
 * schema, bindValues copies the two fields into statement slots 1 and 2, and readEntity rebuilds
 * them from a cursor row starting at the given offset. With Void as the key type, readKey, getKey
 * and updateKeyAfterInsert all return null, so no column identifies a row. No session is kept,
 * since the entity has no relations to resolve.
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
 * DAO for table "PERSON_LIST_SYNC".
*/
public class PersonListSyncDao extends AbstractDao<PersonListSync, Void> {

    public static final String TABLENAME = "PERSON_LIST_SYNC";

    /**
     * Properties of entity PersonListSync.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is TIMESTAMP and 1 is CONVENTION_ID, matching createTable and bind slots 1 and
         * 2.
         */
        public final static Property Timestamp = new Property(0, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property ConventionId = new Property(1, Long.class, "conventionId", false, "CONVENTION_ID");
    }

    public PersonListSyncDao(DaoConfig config) {
        super(config);
    }
    
    public PersonListSyncDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_LIST_SYNC\" (" + //
                "\"TIMESTAMP\" TEXT," + // 0: timestamp
                "\"CONVENTION_ID\" INTEGER);"); // 1: conventionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_LIST_SYNC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonListSync entity) {
        // Cleared first so that a null timestamp or conventionId is written as NULL rather than as
        // the value bound for a previous entity.
        stmt.clearBindings();
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(1, timestamp);
        }
 
        Long conventionId = entity.getConventionId();
        if (conventionId != null) {
            stmt.bindLong(2, conventionId);
        }
    }

    /**
     * Must bind the same two slots as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonListSync entity) {
        stmt.clearBindings();
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(1, timestamp);
        }
 
        Long conventionId = entity.getConventionId();
        if (conventionId != null) {
            stmt.bindLong(2, conventionId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public PersonListSync readEntity(Cursor cursor, int offset) {
        // The isNull checks turn an SQL NULL into a null field instead of reading a string or
        // number from it.
        PersonListSync entity = new PersonListSync( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // timestamp
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // conventionId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PersonListSync entity, int offset) {
        entity.setTimestamp(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setConventionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /**
     * The SQLite row id is discarded because no field holds a key.
     */
    @Override
    protected final Void updateKeyAfterInsert(PersonListSync entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(PersonListSync entity) {
        return null;
    }

    @Override
    public boolean hasKey(PersonListSync entity) {
        // TODO
        return false;
    }

    /**
     * Allows an instance to be refreshed in place through the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
