/*
 * Moves WhiteListEntry objects to and from the two-column WHITE_LIST_ENTRY table on top of
 * greenDAO's AbstractDao. It keeps no session and defines no joins, so its entities are not
 * attached and there is no deep loading. The id is a nullable Long: bindValues leaves it unbound
 * when null, SQLite assigns a row id, and updateKeyAfterInsert copies that id back into the
 * entity.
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
 * DAO for table "WHITE_LIST_ENTRY".
*/
public class WhiteListEntryDao extends AbstractDao<WhiteListEntry, Long> {

    public static final String TABLENAME = "WHITE_LIST_ENTRY";

    /**
     * Properties of entity WhiteListEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
    }

    public WhiteListEntryDao(DaoConfig config) {
        super(config);
    }
    
    public WhiteListEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id lacks NOT NULL because an INTEGER PRIMARY KEY is filled by SQLite with a fresh row
        // id when no value is given.
        db.execSQL("CREATE TABLE " + constraint + "\"WHITE_LIST_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT);"); // 1: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WHITE_LIST_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WhiteListEntry entity) {
        // Clearing first makes every unbound parameter NULL instead of the value left from the
        // previous entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, which leaves the choice of key to SQLite on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WhiteListEntry entity) {
        // Same bindings for the plain Android SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WhiteListEntry readEntity(Cursor cursor, int offset) {
        WhiteListEntry entity = new WhiteListEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // url
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WhiteListEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WhiteListEntry entity, long rowId) {
        // For example, an entry inserted with a null id and given row 7 leaves here with id 7,
        // after which hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WhiteListEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WhiteListEntry entity) {
        // False only for entries that have not yet been given an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
