/*
 * Maps rows of the chat table to Chat objects and back through greenDAO's AbstractDao. bindValues
 * writes the ten fields into one-based slots in createTable's column order, storing the Boolean
 * read flag as 1 or 0, and readEntity reverses that. For deep loads getSelectDeep caches one
 * SELECT that LEFT JOINs person on the partner text and convention on its id, and loadCurrentDeep
 * fills the partner Person and the Convention from offsets after the chat columns. The DaoSession
 * from the two-argument constructor supplies both joined DAOs and is attached to every loaded
 * Chat.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import java.util.ArrayList;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "chat".
*/
public class ChatDao extends AbstractDao<Chat, Long> {

    public static final String TABLENAME = "chat";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 are the cursor positions readEntity reads and, plus one, the slots
         * bindValues fills; messageID is the "_id" INTEGER PRIMARY KEY.
         */
        public final static Property MessageID = new Property(0, Long.class, "messageID", true, "_id");
        public final static Property FromID = new Property(1, String.class, "fromID", false, "FROM_ID");
        public final static Property ToID = new Property(2, String.class, "toID", false, "TO_ID");
        public final static Property Partner = new Property(3, String.class, "partner", false, "PARTNER");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property Firstname = new Property(5, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(6, String.class, "lastname", false, "LASTNAME");
        public final static Property Unix_ts = new Property(7, Long.class, "unix_ts", false, "UNIX_TS");
        /**
         * Boolean kept in an INTEGER column as 1 or 0.
         */
        public final static Property ReadMsg = new Property(8, Boolean.class, "readMsg", false, "READ_MSG");
        public final static Property Convention_id = new Property(9, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Assigned only by the two-argument constructor; attachEntity and the deep-load methods read
     * it.
     */
    private DaoSession daoSession;

    public ChatDao(DaoConfig config) {
        super(config);
    }
    
    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, leaving an existing table untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"chat\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: messageID
                "\"FROM_ID\" TEXT," + // 1: fromID
                "\"TO_ID\" TEXT," + // 2: toID
                "\"PARTNER\" TEXT," + // 3: partner
                "\"TEXT\" TEXT," + // 4: text
                "\"FIRSTNAME\" TEXT," + // 5: firstname
                "\"LASTNAME\" TEXT," + // 6: lastname
                "\"UNIX_TS\" INTEGER," + // 7: unix_ts
                "\"READ_MSG\" INTEGER," + // 8: readMsg
                "\"CONVENTION_ID\" INTEGER);"); // 9: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chat\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings sets every slot to NULL, so a null field is written as NULL just by skipping
     * its bind. Slots follow createTable's order, e.g. slot 4 is PARTNER and slot 10 is
     * CONVENTION_ID; a null messageID lets SQLite assign the INTEGER PRIMARY KEY.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Chat entity) {
        stmt.clearBindings();
 
        Long messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindLong(1, messageID);
        }
 
        String fromID = entity.getFromID();
        if (fromID != null) {
            stmt.bindString(2, fromID);
        }
 
        String toID = entity.getToID();
        if (toID != null) {
            stmt.bindString(3, toID);
        }
 
        String partner = entity.getPartner();
        if (partner != null) {
            stmt.bindString(4, partner);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(6, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(7, lastname);
        }
 
        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(8, unix_ts);
        }
 
        Boolean readMsg = entity.getReadMsg();
        if (readMsg != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(9, readMsg ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    /**
     * Same binding on Android's SQLiteStatement; both forms must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Chat entity) {
        stmt.clearBindings();
 
        Long messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindLong(1, messageID);
        }
 
        String fromID = entity.getFromID();
        if (fromID != null) {
            stmt.bindString(2, fromID);
        }
 
        String toID = entity.getToID();
        if (toID != null) {
            stmt.bindString(3, toID);
        }
 
        String partner = entity.getPartner();
        if (partner != null) {
            stmt.bindString(4, partner);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(6, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(7, lastname);
        }
 
        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(8, unix_ts);
        }
 
        Boolean readMsg = entity.getReadMsg();
        if (readMsg != null) {
            stmt.bindLong(9, readMsg ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    /**
     * Hands the entity this DAO's session, which its lazy getters and delete, update and refresh
     * depend on.
     */
    @Override
    protected final void attachEntity(Chat entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is where the chat columns start in the row, 0 for a plain query.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Each column is null-checked so SQL NULL becomes Java null; the read flag is true for any
        // nonzero value, so a stored 1 reads back as true and 0 as false.
        Chat entity = new Chat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // messageID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // toID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // partner
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // firstname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastname
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // unix_ts
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // readMsg
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Same offsets and conversions as the constructing form, applied to an existing Chat in
        // place.
        entity.setMessageID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPartner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirstname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUnix_ts(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setReadMsg(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setConvention_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Chat entity, long rowId) {
        // The row id SQLite assigned becomes messageID.
        entity.setMessageID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Chat entity) {
        if(entity != null) {
            return entity.getMessageID();
        } else {
            return null;
        }
    }

    /**
     * Dereferences the entity, so unlike getKey it must not receive null.
     */
    @Override
    public boolean hasKey(Chat entity) {
        return entity.getMessageID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order T, T0, T1 sets the offsets loadCurrentDeep reads; both places change
            // together.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM chat T");
            // The partner text is matched against person's ID column; LEFT JOIN keeps chats with
            // no matching person or convention, whose joined columns read as NULL.
            builder.append(" LEFT JOIN person T0 ON T.\"PARTNER\"=T0.\"ID\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // Trailing space so a WHERE clause can be appended directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Chat loadCurrentDeep(Cursor cursor, boolean lock) {
        // The ten chat columns occupy positions 0 to 9, so the Person starts at offset 10 and the
        // Convention at 10 plus the person DAO's column count.
        Chat entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Person partnerEntity = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        // setPartnerEntity also rewrites partner from the loaded Person and marks it resolved, so
        // a later getPartnerEntity does not query again.
        entity.setPartnerEntity(partnerEntity);
        offset += daoSession.getPersonDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Chat loadDeep(Long key) {
        // Single-key tables only; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds a ? equality test on the key column of alias T; the key is bound as a string.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null; more than one row throws IllegalStateException with the row
            // count.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true because no scope lock is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Chat> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Chat> list = new ArrayList<Chat>(count);
        
        // Empty cursors return the empty list without locking.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope lock spans the whole loop, hence lock false below; finally unlocks it
                // even if a row throws.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether reading succeeds or throws.
     */
    protected List<Chat> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Chat> queryDeep(String where, String... selectionArg) {
        // where is appended right after the trailing space, so it must include its own WHERE
        // keyword; selectionArg fills its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
