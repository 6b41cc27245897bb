/*
 * Maps Ticket objects to rows of the "TICKET" table for greenDAO. Because the key is a nullable
 * Long, every column is bound only when non-null, including the key, and the key column is
 * declared without NOT NULL. Inserting a Ticket with a null id therefore leaves "_id" unbound, so
 * SQLite picks the rowid, and updateKeyAfterInsert copies it back into the entity. readKey,
 * readEntity and hasKey all treat a NULL key as "no key" instead of reading it as 0.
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
 * DAO for table "TICKET".
*/
public class TicketDao extends AbstractDao<Ticket, Long> {

    /**
     * The SQL strings below repeat this name literally; keep them in step.
     */
    public static final String TABLENAME = "TICKET";

    /**
     * Properties of entity Ticket.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Declared as Long.class, not long.class, which is what lets the key be null throughout
         * this DAO.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CheckInIdentifier = new Property(1, String.class, "checkInIdentifier", false, "CHECK_IN_IDENTIFIER");
        /**
         * The property name and column name keep the spelling "LockSceenDisplay", so queries must
         * use LOCK_SCEEN_DISPLAY as written.
         */
        public final static Property LockSceenDisplay = new Property(2, Boolean.class, "lockSceenDisplay", false, "LOCK_SCEEN_DISPLAY");
        public final static Property Start = new Property(3, Long.class, "start", false, "START");
        public final static Property End = new Property(4, Long.class, "end", false, "END");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public TicketDao(DaoConfig config) {
        super(config);
    }
    
    public TicketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY without NOT NULL. A row inserted with no bound key gets the
        // next rowid from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"TICKET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHECK_IN_IDENTIFIER\" TEXT," + // 1: checkInIdentifier
                "\"LOCK_SCEEN_DISPLAY\" INTEGER," + // 2: lockSceenDisplay
                "\"START\" INTEGER," + // 3: start
                "\"END\" INTEGER," + // 4: end
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TICKET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Ticket entity) {
        // Clearing matters more here than in the other DAOs, because even the key may be skipped.
        // A stale id from a previous bind would otherwise make a new ticket reuse another's key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so the insert lets the database choose the key.
            stmt.bindLong(1, id);
        }
 
        String checkInIdentifier = entity.getCheckInIdentifier();
        if (checkInIdentifier != null) {
            stmt.bindString(2, checkInIdentifier);
        }
 
        Boolean lockSceenDisplay = entity.getLockSceenDisplay();
        if (lockSceenDisplay != null) {
            // Stored as 1 for true and 0 for false; null stays NULL.
            stmt.bindLong(3, lockSceenDisplay ? 1L: 0L);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(4, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(5, end);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Ticket entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; positions 1 to 6
        // must match it.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String checkInIdentifier = entity.getCheckInIdentifier();
        if (checkInIdentifier != null) {
            stmt.bindString(2, checkInIdentifier);
        }
 
        Boolean lockSceenDisplay = entity.getLockSceenDisplay();
        if (lockSceenDisplay != null) {
            stmt.bindLong(3, lockSceenDisplay ? 1L: 0L);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(4, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(5, end);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null instead of 0 for a NULL key, keeping "no key" distinguishable from key 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Ticket readEntity(Cursor cursor, int offset) {
        // Every column, the key included, is null-checked before reading. A lockSceenDisplay
        // column with any non-zero value reads back as true.
        Ticket entity = new Ticket( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // checkInIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // lockSceenDisplay
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // start
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // end
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Ticket entity, int offset) {
        // Refreshes an existing Ticket in place with the same null handling as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCheckInIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLockSceenDisplay(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setStart(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEnd(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Ticket entity, long rowId) {
        // Example: inserting a Ticket with id null whose row gets rowid 12 leaves the entity with
        // id 12, which is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Ticket entity) {
        if(entity != null) {
            // Returns the entity's id, which may itself be null; a null entity also gives null.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Ticket entity) {
        // True once an id is set by the caller or by updateKeyAfterInsert. Unlike the
        // primitive-key DAOs in this package, this method does not throw.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
