/*
 * Maps EventsHaveVotings objects to the events_have_votings table for greenDAO's AbstractDao,
 * which runs the statements and cursors these overrides fill or read. Column order is fixed at id,
 * send, name, position, event, survey, convention. The Properties ordinals, the CREATE TABLE
 * column list, the 1-based bind indexes and the 0-based cursor offsets all follow that order, and
 * changing one without the others misreads columns. attachEntity hands the session to each entity
 * so its lazy relations work. The deep-load methods read an entity together with its Event, Survey
 * and Convention from one LEFT JOIN query, stepping through the joined columns by each DAO's
 * column count.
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
 * DAO for table "events_have_votings".
*/
public class EventsHaveVotingsDao extends AbstractDao<EventsHaveVotings, Long> {

    public static final String TABLENAME = "events_have_votings";

    /**
     * Properties of entity EventsHaveVotings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset used in readEntity, and the last argument is the column
         * name. Id is the only primary-key property and lives in _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Send = new Property(1, Boolean.class, "send", false, "SEND");
        public final static Property Event_voting_name = new Property(2, String.class, "event_voting_name", false, "EVENT_VOTING_NAME");
        public final static Property Voting_position = new Property(3, Integer.class, "voting_position", false, "VOTING_POSITION");
        public final static Property Event_id = new Property(4, long.class, "Event_id", false, "EVENT_ID");
        public final static Property SurveyId = new Property(5, long.class, "surveyId", false, "SURVEY_ID");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Kept so attachEntity and the deep-load methods can reach the other DAOs. It stays null when
     * only the config constructor is used.
     */
    private DaoSession daoSession;

    public EventsHaveVotingsDao(DaoConfig config) {
        super(config);
    }
    
    public EventsHaveVotingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EVENT_ID and SURVEY_ID are NOT NULL like their primitive fields, while SEND,
        // EVENT_VOTING_NAME, VOTING_POSITION and CONVENTION_ID accept NULL like their boxed
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"events_have_votings\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"SEND\" INTEGER," + // 1: send
                "\"EVENT_VOTING_NAME\" TEXT," + // 2: event_voting_name
                "\"VOTING_POSITION\" INTEGER," + // 3: voting_position
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 4: Event_id
                "\"SURVEY_ID\" INTEGER NOT NULL ," + // 5: surveyId
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"events_have_votings\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveVotings entity) {
        // Statements may be reused, so bindings are cleared first. A nullable field skipped below
        // then binds NULL instead of the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        Boolean send = entity.getSend();
        if (send != null) {
            // The Boolean is stored as INTEGER 1 or 0, and readEntity turns any nonzero value back
            // into true.
            stmt.bindLong(2, send ? 1L: 0L);
        }
 
        String event_voting_name = entity.getEvent_voting_name();
        if (event_voting_name != null) {
            stmt.bindString(3, event_voting_name);
        }
 
        Integer voting_position = entity.getVoting_position();
        if (voting_position != null) {
            stmt.bindLong(4, voting_position);
        }
        // The primitive foreign keys have no null case and are always bound, matching their NOT
        // NULL columns.
        stmt.bindLong(5, entity.getEvent_id());
        stmt.bindLong(6, entity.getSurveyId());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveVotings entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement type. The
        // two bodies must stay in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        Boolean send = entity.getSend();
        if (send != null) {
            stmt.bindLong(2, send ? 1L: 0L);
        }
 
        String event_voting_name = entity.getEvent_voting_name();
        if (event_voting_name != null) {
            stmt.bindString(3, event_voting_name);
        }
 
        Integer voting_position = entity.getVoting_position();
        if (voting_position != null) {
            stmt.bindLong(4, voting_position);
        }
        stmt.bindLong(5, entity.getEvent_id());
        stmt.bindLong(6, entity.getSurveyId());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void attachEntity(EventsHaveVotings entity) {
        super.attachEntity(entity);
        // Gives the entity the session, so its relation getters and its delete, update and refresh
        // calls work on loaded rows.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL and the field is primitive, so no null check is made here.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public EventsHaveVotings readEntity(Cursor cursor, int offset) {
        EventsHaveVotings entity = new EventsHaveVotings( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // send
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // event_voting_name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // voting_position
            cursor.getLong(offset + 4), // Event_id
            cursor.getLong(offset + 5), // surveyId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EventsHaveVotings entity, int offset) {
        // Overwrites every field of an existing entity, including setting nullable ones back to
        // null, with the same offsets as the constructor form above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setSend(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setEvent_voting_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVoting_position(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEvent_id(cursor.getLong(offset + 4));
        entity.setSurveyId(cursor.getLong(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EventsHaveVotings entity, long rowId) {
        // Copies the SQLite row id into the entity. Because the id was bound explicitly on insert,
        // SQLite uses it as the rowid, so the value is normally unchanged.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EventsHaveVotings entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventsHaveVotings entity) {
        // Any call throws. The id is a primitive, so an entity has no unset-key state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Cached SQL prefix for the deep loads, built on first use and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns come in the order: this table under alias T, then events as T0, surveys as
            // T1 and convention as T2. loadCurrentDeep reads them back in exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEventDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getSurveyDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM events_have_votings T");
            // LEFT JOINs keep the row even when a referenced row is absent, and that relation's
            // columns then come back NULL.
            builder.append(" LEFT JOIN events T0 ON T.\"EVENT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN surveys T1 ON T.\"SURVEY_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EventsHaveVotings loadCurrentDeep(Cursor cursor, boolean lock) {
        // This table's own columns start at offset 0. With its 7 columns, the Event columns start
        // at 7, and the Survey columns follow after the Event DAO's column count.
        EventsHaveVotings entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Event event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
         // Skipped when the join found no event, because setEvent throws on null. The entity then
         // keeps the Event_id read from its own column.
         if(event != null) {
            entity.setEvent(event);
        }
        offset += daoSession.getEventDao().getAllColumns().length;

        Survey survey = loadCurrentOther(daoSession.getSurveyDao(), cursor, offset);
         if(survey != null) {
            entity.setSurvey(survey);
        }
        offset += daoSession.getSurveyDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // No null check is needed, since setConvention accepts null. A missing convention row
        // therefore also sets convention_id to null on the returned entity.
        entity.setConvention(convention);

        return entity;    
    }

    public EventsHaveVotings loadDeep(Long key) {
        // The WHERE clause below compares a single key column, so a single-column primary key is
        // required.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality on T's primary-key column with a ? placeholder, which the key below
        // fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Loads with the lock, as a single load. The list loader passes false because it
            // already holds the identity-scope lock for the whole loop.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<EventsHaveVotings> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list and reserves identity-scope room ahead of the loop.
        int count = cursor.getCount();
        List<EventsHaveVotings> list = new ArrayList<EventsHaveVotings>(count);
        
        // An empty cursor yields an empty list and never locks the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock covers the whole loop instead of each row, and finally releases it even
                // if loading a row throws.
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
    
    protected List<EventsHaveVotings> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed even when loading throws, so callers hand over ownership of it.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EventsHaveVotings> queryDeep(String where, String... selectionArg) {
        // The where string is appended verbatim after the prefix's trailing space, so it must
        // include its own keyword and use the T aliases. For example, queryDeep("WHERE
        // T.\"SURVEY_ID\"=?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
