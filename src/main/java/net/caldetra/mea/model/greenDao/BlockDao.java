/*
 * Maps Block entities to and from rows of the "blocks" table through greenDAO's AbstractDao.
 * Writes go through the two bindValues methods, which copy fields into 1-based statement
 * parameters. Reads go through readEntity, which takes them back from 0-based cursor columns at a
 * caller-given offset; both follow the ordinal order in Properties and the column order in
 * createTable. Three queries, each built once and then cached, fetch the blocks belonging to an
 * event, a day or a convention. The deep-load methods join the events, days and convention tables
 * in one SELECT and split each row back into a Block with its three related objects, using the
 * shared DaoSession.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "blocks".
*/
public class BlockDao extends AbstractDao<Block, Long> {

    /**
     * Table name used by createTable, dropTable and the FROM clause of the deep select.
     */
    public static final String TABLENAME = "blocks";

    /**
     * Properties of entity Block.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's 0-based position in cursor reads and one less than its
         * statement bind index; for example Event_id has ordinal 12, is read at offset + 12 and is
         * bound at index 13. Only Id is marked as the primary key, mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Start = new Property(1, String.class, "start", false, "START");
        public final static Property End = new Property(2, String.class, "end", false, "END");
        public final static Property Room = new Property(3, String.class, "room", false, "ROOM");
        public final static Property InPlaner = new Property(4, Boolean.class, "inPlaner", false, "IN_PLANER");
        public final static Property NeedPlannerSync = new Property(5, Boolean.class, "needPlannerSync", false, "NEED_PLANNER_SYNC");
        public final static Property Parent_id = new Property(6, String.class, "parent_id", false, "PARENT_ID");
        public final static Property RoomLink = new Property(7, String.class, "roomLink", false, "ROOM_LINK");
        public final static Property Booking = new Property(8, String.class, "booking", false, "BOOKING");
        public final static Property IsBooked = new Property(9, Boolean.class, "isBooked", false, "IS_BOOKED");
        public final static Property StartUnix = new Property(10, Long.class, "startUnix", false, "START_UNIX");
        public final static Property EndUnix = new Property(11, Long.class, "endUnix", false, "END_UNIX");
        public final static Property Event_id = new Property(12, Long.class, "Event_id", false, "EVENT_ID");
        public final static Property Day_id = new Property(13, Long.class, "Day_id", false, "DAY_ID");
        public final static Property Convention_id = new Property(14, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor and stays null otherwise. It is handed to every
     * attached entity and supplies the Event, Day and Convention DAOs used by the deep select.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by the matching _query method and reused afterwards; each call works on a
     * per-thread copy.
     */
    private Query<Block> event_BlockListQuery;
    private Query<Block> day_BlockListQuery;
    private Query<Block> convention_BlockListQuery;

    /**
     * Leaves daoSession null, so entities attached through this DAO get a null session and the
     * deep-load methods have no session to take related DAOs from.
     */
    public BlockDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own typed reference to the session because attachEntity and the deep loads need
     * the concrete DaoSession getters.
     */
    public BlockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because readEntity reads by
        // position. _id is an INTEGER PRIMARY KEY, so SQLite uses it as the row id, and START is
        // the only other NOT NULL column. Booleans are stored as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"blocks\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"START\" TEXT NOT NULL ," + // 1: start
                "\"END\" TEXT," + // 2: end
                "\"ROOM\" TEXT," + // 3: room
                "\"IN_PLANER\" INTEGER," + // 4: inPlaner
                "\"NEED_PLANNER_SYNC\" INTEGER," + // 5: needPlannerSync
                "\"PARENT_ID\" TEXT," + // 6: parent_id
                "\"ROOM_LINK\" TEXT," + // 7: roomLink
                "\"BOOKING\" TEXT," + // 8: booking
                "\"IS_BOOKED\" INTEGER," + // 9: isBooked
                "\"START_UNIX\" INTEGER," + // 10: startUnix
                "\"END_UNIX\" INTEGER," + // 11: endUnix
                "\"EVENT_ID\" INTEGER," + // 12: Event_id
                "\"DAY_ID\" INTEGER," + // 13: Day_id
                "\"CONVENTION_ID\" INTEGER);"); // 14: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"blocks\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Block entity) {
        // The statement is reused across entities and null fields are skipped below rather than
        // bound. Clearing first therefore makes every skipped parameter NULL instead of a value
        // left over from the previous entity.
        stmt.clearBindings();
 
        // Id and start are bound without a null check, matching the two NOT NULL columns, so start
        // must be set before an insert or update.
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getStart());
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(3, end);
        }
 
        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(4, room);
        }
 
        // Booleans become 1 or 0. A null Boolean leaves the parameter unbound, which stores NULL,
        // so the three-state value survives a round trip.
        Boolean inPlaner = entity.getInPlaner();
        if (inPlaner != null) {
            stmt.bindLong(5, inPlaner ? 1L: 0L);
        }
 
        Boolean needPlannerSync = entity.getNeedPlannerSync();
        if (needPlannerSync != null) {
            stmt.bindLong(6, needPlannerSync ? 1L: 0L);
        }
 
        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(7, parent_id);
        }
 
        String roomLink = entity.getRoomLink();
        if (roomLink != null) {
            stmt.bindString(8, roomLink);
        }
 
        String booking = entity.getBooking();
        if (booking != null) {
            stmt.bindString(9, booking);
        }
 
        Boolean isBooked = entity.getIsBooked();
        if (isBooked != null) {
            stmt.bindLong(10, isBooked ? 1L: 0L);
        }
 
        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            stmt.bindLong(11, startUnix);
        }
 
        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(12, endUnix);
        }
 
        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(13, event_id);
        }
 
        Long day_id = entity.getDay_id();
        if (day_id != null) {
            stmt.bindLong(14, day_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Block entity) {
        // Same binding as the DatabaseStatement variant, for the plain Android SQLiteStatement; a
        // column change has to be made in both methods and in both readEntity methods.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getStart());
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(3, end);
        }
 
        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(4, room);
        }
 
        Boolean inPlaner = entity.getInPlaner();
        if (inPlaner != null) {
            stmt.bindLong(5, inPlaner ? 1L: 0L);
        }
 
        Boolean needPlannerSync = entity.getNeedPlannerSync();
        if (needPlannerSync != null) {
            stmt.bindLong(6, needPlannerSync ? 1L: 0L);
        }
 
        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(7, parent_id);
        }
 
        String roomLink = entity.getRoomLink();
        if (roomLink != null) {
            stmt.bindString(8, roomLink);
        }
 
        String booking = entity.getBooking();
        if (booking != null) {
            stmt.bindString(9, booking);
        }
 
        Boolean isBooked = entity.getIsBooked();
        if (isBooked != null) {
            stmt.bindLong(10, isBooked ? 1L: 0L);
        }
 
        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            stmt.bindLong(11, startUnix);
        }
 
        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(12, endUnix);
        }
 
        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(13, event_id);
        }
 
        Long day_id = entity.getDay_id();
        if (day_id != null) {
            stmt.bindLong(14, day_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Block entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its own relation getters and active operations can reach
        // the DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column, the first of the block's columns starting at offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Block readEntity(Cursor cursor, int offset) {
        // Columns are read by position starting at offset, which is non-zero when the block
        // columns follow another table's in a joined row. Nullable columns are checked with isNull
        // first because getLong and getShort cannot return null. A Boolean column reads as true
        // for any non-zero value, e.g. 1 gives true and 0 gives false.
        Block entity = new Block( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // start
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // end
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // room
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // inPlaner
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // needPlannerSync
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parent_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // roomLink
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // booking
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isBooked
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // startUnix
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // endUnix
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // Event_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // Day_id
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // convention_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Block entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting nullable
        // fields back to null when their column is NULL.
        entity.setId(cursor.getLong(offset + 0));
        entity.setStart(cursor.getString(offset + 1));
        entity.setEnd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInPlaner(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNeedPlannerSync(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setParent_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRoomLink(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBooking(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsBooked(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setStartUnix(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setEndUnix(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setEvent_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setDay_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setConvention_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Block entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the row id SQLite returns from the insert is the
        // new _id, so it is copied into the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Block entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Block entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "blockList" to-many relationship of Event. */
    public List<Block> _queryEvent_BlockList(Long Event_id) {
        // Only the creation of the shared Query is guarded by the DAO's monitor, so two threads
        // cannot both build and assign it; the per-call work after it runs outside the lock.
        synchronized (this) {
            if (event_BlockListQuery == null) {
                QueryBuilder<Block> queryBuilder = queryBuilder();
                // The null value here only marks parameter 0 in the WHERE clause; the real
                // Event_id is set on that parameter on each call.
                queryBuilder.where(Properties.Event_id.eq(null));
                event_BlockListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting the parameter
        // here does not race with other threads using the same cached query.
        Query<Block> query = event_BlockListQuery.forCurrentThread();
        query.setParameter(0, Event_id);
        return query.list();
    }

    /** Internal query to resolve the "blockList" to-many relationship of Day. */
    public List<Block> _queryDay_BlockList(Long Day_id) {
        synchronized (this) {
            if (day_BlockListQuery == null) {
                QueryBuilder<Block> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Day_id.eq(null));
                day_BlockListQuery = queryBuilder.build();
            }
        }
        // Same per-thread pattern as the event query, with parameter 0 holding the day id.
        Query<Block> query = day_BlockListQuery.forCurrentThread();
        query.setParameter(0, Day_id);
        return query.list();
    }

    /** Internal query to resolve the "blockList" to-many relationship of Convention. */
    public List<Block> _queryConvention_BlockList(Long convention_id) {
        synchronized (this) {
            if (convention_BlockListQuery == null) {
                QueryBuilder<Block> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_BlockListQuery = queryBuilder.build();
            }
        }
        // Same per-thread pattern, with parameter 0 holding the convention id.
        Query<Block> query = convention_BlockListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Cached text of the deep SELECT, built on the first call to getSelectDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Column groups are appended in the order block, event, day, convention under the
            // aliases T, T0, T1 and T2; loadCurrentDeep depends on this order when it advances its
            // offset.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEventDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getDayDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM blocks T");
            // LEFT JOINs keep a block whose event, day or convention id is null or has no match;
            // the joined columns then come back NULL.
            builder.append(" LEFT JOIN events T0 ON T.\"EVENT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN days T1 ON T.\"DAY_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Block loadCurrentDeep(Cursor cursor, boolean lock) {
        Block entity = loadCurrent(cursor, 0, lock);
        // Related columns begin right after the block's. With 15 block columns the event's columns
        // start at offset 15, and if the event has E columns the day's columns start at 15 + E.
        int offset = getAllColumns().length;

        // Each related object is loaded from its own column range in the same cursor row and set
        // on the block.
        Event event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
        entity.setEvent(event);
        offset += daoSession.getEventDao().getAllColumns().length;

        Day day = loadCurrentOther(daoSession.getDayDao(), cursor, offset);
        entity.setDay(day);
        offset += daoSession.getDayDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }


    public Block loadDeep(Long key) {
        // Deep loading by key needs a table with exactly one primary key column.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds the primary-key condition under the T alias with a placeholder that keyArray fills
        // below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery binds its arguments as strings, so the numeric key is passed as text, e.g. 42L
        // becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row means the key matched several blocks and raises
            // IllegalStateException with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not already hold the identity scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Block objects. */
    public List<Block> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list up front and is reserved again in the identity scope below.
        int count = cursor.getCount();
        List<Block> list = new ArrayList<Block>(count);
        
        // An empty cursor returns an empty list without touching the identity scope. This method
        // leaves the cursor open for the caller.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole loop, which is why
                // loadCurrentDeep is called with lock false; the finally block releases it even if
                // a row fails to load.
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
     * Wraps loadAllDeepFromCursor and closes the cursor whether or not loading throws.
     */
    protected List<Block> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Block> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the select's trailing space, so it supplies its own
        // keyword, e.g. "WHERE T.ROOM=?" with selectionArg holding the room. Columns can be
        // qualified with the aliases T, T0, T1 and T2 used in the joins.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
