/*
 * Maps Notifications objects to the NOTIFICATIONS table. Properties gives each field a column
 * ordinal, and those ordinals must match the column order in createTable, the bind indexes
 * (ordinal + 1) in both bindValues methods and the cursor offsets in both readEntity methods.
 * Inserts and updates go through bindValues. Reads go through readKey and readEntity, and
 * updateKeyAfterInsert writes a new row id back into the entity. There is no attachEntity override
 * and no joined query, so loaded entities keep no session and carry only the plain convention_id.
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
 * DAO for table "NOTIFICATIONS".
*/
public class NotificationsDao extends AbstractDao<Notifications, Long> {

    /**
     * Table name, matching the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTIFICATIONS";

    /**
     * Properties of entity Notifications.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is NOTIFICATION_ID itself, not "_id" as in NoteDao, and it is the only
         * property flagged as primary key.
         */
        public final static Property Notification_id = new Property(0, Long.class, "notification_id", true, "NOTIFICATION_ID");
        public final static Property Unix_ts = new Property(1, Long.class, "unix_ts", false, "UNIX_TS");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property Link = new Property(6, String.class, "link", false, "LINK");
        /**
         * Boolean property; the column is INTEGER and holds 1 or 0.
         */
        public final static Property Deleted = new Property(7, Boolean.class, "deleted", false, "DELETED");
        public final static Property Version = new Property(8, String.class, "version", false, "VERSION");
        public final static Property Reference_id = new Property(9, String.class, "reference_id", false, "REFERENCE_ID");
        public final static Property Key = new Property(10, String.class, "key", false, "KEY");
        public final static Property Json = new Property(11, String.class, "json", false, "JSON");
        /**
         * String property over a TEXT column, unlike the Long unix_ts at ordinal 1.
         */
        public final static Property Read_ts = new Property(12, String.class, "read_ts", false, "READ_TS");
        /**
         * Ordinal 13 is the last column, so it is bound at index 14 and read at offset +13.
         */
        public final static Property Convention_id = new Property(13, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public NotificationsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the base class only. This class keeps no reference, since it
     * resolves no relations.
     */
    public NotificationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "NOTIFICATIONS"
        // (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOTIFICATION_ID is INTEGER PRIMARY KEY, so leaving it unbound on insert lets SQLite
        // choose the id.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATIONS\" (" + //
                "\"NOTIFICATION_ID\" INTEGER PRIMARY KEY ," + // 0: notification_id
                "\"UNIX_TS\" INTEGER," + // 1: unix_ts
                "\"TYPE\" TEXT," + // 2: type
                "\"TITLE\" TEXT," + // 3: title
                "\"MESSAGE\" TEXT," + // 4: message
                "\"IMAGE\" TEXT," + // 5: image
                "\"LINK\" TEXT," + // 6: link
                "\"DELETED\" INTEGER," + // 7: deleted
                "\"VERSION\" TEXT," + // 8: version
                "\"REFERENCE_ID\" TEXT," + // 9: reference_id
                "\"KEY\" TEXT," + // 10: key
                "\"JSON\" TEXT," + // 11: json
                "\"READ_TS\" TEXT," + // 12: read_ts
                "\"CONVENTION_ID\" INTEGER);"); // 13: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notifications entity) {
        // The statement is reused, and null fields are skipped below rather than bound. Clearing
        // first turns them into NULL instead of the previous row's values.
        stmt.clearBindings();
 
        Long notification_id = entity.getNotification_id();
        // A null id is left unbound so the insert receives a fresh key from SQLite.
        if (notification_id != null) {
            stmt.bindLong(1, notification_id);
        }
 
        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(2, unix_ts);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(7, link);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true becomes 1 and false becomes 0. readEntity treats any nonzero value as true.
            stmt.bindLong(8, deleted ? 1L: 0L);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(9, version);
        }
 
        String reference_id = entity.getReference_id();
        if (reference_id != null) {
            stmt.bindString(10, reference_id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(11, key);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(12, json);
        }
 
        String read_ts = entity.getRead_ts();
        if (read_ts != null) {
            // read_ts is written with bindString because the column is TEXT.
            stmt.bindString(13, read_ts);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Index 14 is the last parameter; the index count must stay equal to the number of
            // columns.
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notifications entity) {
        stmt.clearBindings();
 
        Long notification_id = entity.getNotification_id();
        if (notification_id != null) {
            stmt.bindLong(1, notification_id);
        }
 
        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(2, unix_ts);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(7, link);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(8, deleted ? 1L: 0L);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(9, version);
        }
 
        String reference_id = entity.getReference_id();
        if (reference_id != null) {
            stmt.bindString(10, reference_id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(11, key);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(12, json);
        }
 
        String read_ts = entity.getRead_ts();
        if (read_ts != null) {
            stmt.bindString(13, read_ts);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset + 0 is read. A NULL key gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Notifications readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal, and NULL columns become null fields. The
        // deleted flag is read with getShort and compared with 0.
        Notifications entity = new Notifications( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // notification_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // unix_ts
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // link
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // deleted
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // version
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // reference_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // key
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // json
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // read_ts
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Notifications entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor-based
        // readEntity, and sets null for every NULL column.
        entity.setNotification_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUnix_ts(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeleted(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReference_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setKey(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJson(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRead_ts(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setConvention_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Notifications entity, long rowId) {
        // The row id is written back, so the caller's object carries its key once the insert
        // finishes.
        entity.setNotification_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Notifications entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getNotification_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notifications entity) {
        // Only notification_id decides whether the entity already has a key.
        return entity.getNotification_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities can be written back with update, which binds through bindValues.
        return true;
    }
    
}
