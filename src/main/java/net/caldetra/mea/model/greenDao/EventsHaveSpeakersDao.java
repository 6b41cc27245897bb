/*
 * Maps EventsHaveSpeakers objects to the events_have_speakers table through AbstractDao.
 * Properties, createTable, bindValues and readEntity share the column order id, Event_id,
 * Speaker_id, position, convention_id. It also answers the to-many lookup of speakers for one
 * event through a query that is built once and then copied per thread. Its deep loads LEFT JOIN
 * the person and convention tables, so each row comes back with its Person and Convention already
 * set. The DaoSession from the two-argument constructor supplies the joined DAOs and is handed to
 * every attached entity.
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
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "events_have_speakers".
*/
public class EventsHaveSpeakersDao extends AbstractDao<EventsHaveSpeakers, Long> {

    /**
     * Lower-case table name; the deep SELECT repeats it literally in its FROM clause.
     */
    public static final String TABLENAME = "events_have_speakers";

    /**
     * Properties of entity EventsHaveSpeakers.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Event_id = new Property(1, Long.class, "Event_id", false, "EVENT_ID");
        /**
         * A TEXT column that the deep SELECT joins to person.ID, so a speaker is matched by the
         * Person's String id.
         */
        public final static Property Speaker_id = new Property(2, String.class, "Speaker_id", false, "SPEAKER_ID");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null with the one-argument constructor, but the deep methods and attachEntity need it.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryEvent_EventsHaveSpeakersList and shared afterwards; each thread
     * runs its own copy obtained from forCurrentThread.
     */
    private Query<EventsHaveSpeakers> event_EventsHaveSpeakersListQuery;

    public EventsHaveSpeakersDao(DaoConfig config) {
        super(config);
    }
    
    public EventsHaveSpeakersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY lets SQLite assign ids to entities inserted without one; every
        // other column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"events_have_speakers\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: Event_id
                "\"SPEAKER_ID\" TEXT," + // 2: Speaker_id
                "\"POSITION\" INTEGER," + // 3: position
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"events_have_speakers\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveSpeakers entity) {
        // Reset first so that nullable fields skipped below are stored as NULL, not as the
        // previous entity's values left on the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(2, Event_id);
        }
 
        String Speaker_id = entity.getSpeaker_id();
        if (Speaker_id != null) {
            stmt.bindString(3, Speaker_id);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveSpeakers entity) {
        // Uses the same indexes as the DatabaseStatement variant above; the two must be changed
        // together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(2, Event_id);
        }
 
        String Speaker_id = entity.getSpeaker_id();
        if (Speaker_id != null) {
            stmt.bindString(3, Speaker_id);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void attachEntity(EventsHaveSpeakers entity) {
        super.attachEntity(entity);
        // Hands the session to the entity, which needs it for getPerson, getConvention and its
        // delete, update and refresh calls.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EventsHaveSpeakers readEntity(Cursor cursor, int offset) {
        // Every column is nullable, so each one is checked before reading; e.g. a NULL SPEAKER_ID
        // gives a null Speaker_id, not an empty string.
        EventsHaveSpeakers entity = new EventsHaveSpeakers( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Event_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Speaker_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EventsHaveSpeakers entity, int offset) {
        // Overwrites every field of an existing instance, using the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEvent_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSpeaker_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EventsHaveSpeakers entity, long rowId) {
        // SQLite's row id becomes the entity id; for the INTEGER PRIMARY KEY _id column they are
        // the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EventsHaveSpeakers entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventsHaveSpeakers entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "eventsHaveSpeakersList" to-many relationship of Event. */
    public List<EventsHaveSpeakers> _queryEvent_EventsHaveSpeakersList(Long Event_id) {
        // The lock guards only the one-time build of the shared query, so two threads can't build
        // it twice; running the query happens outside the lock.
        synchronized (this) {
            if (event_EventsHaveSpeakersListQuery == null) {
                QueryBuilder<EventsHaveSpeakers> queryBuilder = queryBuilder();
                // The EVENT_ID condition becomes parameter 0 of the built query, and its value is
                // set on each call below.
                queryBuilder.where(Properties.Event_id.eq(null));
                event_EventsHaveSpeakersListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own query instance, so setting the parameter here
        // leaves other threads' queries untouched.
        Query<EventsHaveSpeakers> query = event_EventsHaveSpeakersListQuery.forCurrentThread();
        query.setParameter(0, Event_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Blocks come in the order T (this table), T0 (person), T1 (convention);
            // loadCurrentDeep adds up column counts in the same order to find each block.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM events_have_speakers T");
            // The LEFT JOINs keep link rows whose speaker or convention has no match; the joined
            // columns are NULL for those rows.
            builder.append(" LEFT JOIN person T0 ON T.\"SPEAKER_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets a WHERE clause follow directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EventsHaveSpeakers loadCurrentDeep(Cursor cursor, boolean lock) {
        EventsHaveSpeakers entity = loadCurrent(cursor, 0, lock);
        // Offsets are cumulative: with 5 own columns the person block starts at 5, and the
        // convention block starts at 5 plus the person column count.
        int offset = getAllColumns().length;

        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        entity.setPerson(person);
        offset += daoSession.getPersonDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public EventsHaveSpeakers loadDeep(Long key) {
        // Needs a single-column key; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows give null and two or more throw IllegalStateException; the finally block
            // closes the cursor on each path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no outer identity-scope lock is held for this single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<EventsHaveSpeakers> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<EventsHaveSpeakers> list = new ArrayList<EventsHaveSpeakers>(count);
        
        // An empty cursor skips everything and returns the empty list. Otherwise the identity
        // scope is locked once for the loop and room is reserved for count entities, so rows load
        // with lock false. The unlock is in finally, so it runs even if a row fails.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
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
    
    protected List<EventsHaveSpeakers> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed whether reading succeeds or throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EventsHaveSpeakers> queryDeep(String where, String... selectionArg) {
        // The caller's text goes straight after the deep SELECT, so it should start with WHERE and
        // qualify columns with T, T0 or T1. For example, WHERE T."EVENT_ID"=? with one argument
        // returns that event's speaker links with Person and Convention set.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
