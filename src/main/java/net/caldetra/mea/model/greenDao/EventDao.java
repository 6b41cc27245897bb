/*
 * Maps Event objects to the "events" table. The static methods create and drop the table;
 * bindValues writes an entity into a statement by 1-based parameter index; readEntity rebuilds an
 * entity from cursor columns starting at an offset; attachEntity passes on the session so lazy
 * relations and active operations work. Deep loading joins the NOTE and convention tables in one
 * query and fills both to-one relations from the same row. This relies on a fixed column order:
 * all Event columns first, then Note's, then Convention's. Property ordinals, DDL column order,
 * bind indexes and cursor offsets must all stay in step.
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
 * DAO for table "events".
*/
public class EventDao extends AbstractDao<Event, Long> {

    public static final String TABLENAME = "events";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in createTable and its cursor offset; the bind
         * index is the ordinal plus one. For example, Name has ordinal 1, is bound at index 2 and
         * is read at offset + 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property HasDetail = new Property(3, String.class, "hasDetail", false, "HAS_DETAIL");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property UserRating = new Property(5, Float.class, "userRating", false, "USER_RATING");
        public final static Property IsInPlanner = new Property(6, Boolean.class, "isInPlanner", false, "IS_IN_PLANNER");
        public final static Property Livevoting = new Property(7, Boolean.class, "livevoting", false, "LIVEVOTING");
        public final static Property Eventrating = new Property(8, Boolean.class, "eventrating", false, "EVENTRATING");
        public final static Property Eventsurvey = new Property(9, Boolean.class, "eventsurvey", false, "EVENTSURVEY");
        public final static Property Notes = new Property(10, Boolean.class, "notes", false, "NOTES");
        public final static Property Question = new Property(11, Boolean.class, "question", false, "QUESTION");
        public final static Property Planner = new Property(12, Boolean.class, "planner", false, "PLANNER");
        public final static Property Detail = new Property(13, Boolean.class, "detail", false, "DETAIL");
        public final static Property Documents = new Property(14, Boolean.class, "documents", false, "DOCUMENTS");
        public final static Property ShowTime = new Property(15, Boolean.class, "showTime", false, "SHOW_TIME");
        public final static Property Note_id = new Property(16, Long.class, "note_id", false, "NOTE_ID");
        public final static Property Convention_id = new Property(17, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * so attachEntity leaves entities detached.
     */
    private DaoSession daoSession;

    public EventDao(DaoConfig config) {
        super(config);
    }
    
    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, the bind indexes and the
        // readEntity offsets; adding a column means changing all four together.
        db.execSQL("CREATE TABLE " + constraint + "\"events\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESC\" TEXT," + // 2: desc
                "\"HAS_DETAIL\" TEXT," + // 3: hasDetail
                "\"TYPE\" TEXT," + // 4: type
                "\"USER_RATING\" REAL," + // 5: userRating
                "\"IS_IN_PLANNER\" INTEGER," + // 6: isInPlanner
                "\"LIVEVOTING\" INTEGER," + // 7: livevoting
                "\"EVENTRATING\" INTEGER," + // 8: eventrating
                "\"EVENTSURVEY\" INTEGER," + // 9: eventsurvey
                "\"NOTES\" INTEGER," + // 10: notes
                "\"QUESTION\" INTEGER," + // 11: question
                "\"PLANNER\" INTEGER," + // 12: planner
                "\"DETAIL\" INTEGER," + // 13: detail
                "\"DOCUMENTS\" INTEGER," + // 14: documents
                "\"SHOW_TIME\" INTEGER," + // 15: showTime
                "\"NOTE_ID\" INTEGER," + // 16: note_id
                "\"CONVENTION_ID\" INTEGER);"); // 17: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"events\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // Null fields are skipped rather than bound, so clearing first is what makes them NULL;
        // without it, a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
        // The id is always bound because the primitive field cannot be null.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        String hasDetail = entity.getHasDetail();
        if (hasDetail != null) {
            stmt.bindString(4, hasDetail);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        Float userRating = entity.getUserRating();
        if (userRating != null) {
            // Float is widened to double to fill the REAL column.
            stmt.bindDouble(6, userRating);
        }
 
        Boolean isInPlanner = entity.getIsInPlanner();
        if (isInPlanner != null) {
            // Booleans are stored as 1 or 0 in INTEGER columns; on reading, any nonzero value
            // becomes true.
            stmt.bindLong(7, isInPlanner ? 1L: 0L);
        }
 
        Boolean livevoting = entity.getLivevoting();
        if (livevoting != null) {
            stmt.bindLong(8, livevoting ? 1L: 0L);
        }
 
        Boolean eventrating = entity.getEventrating();
        if (eventrating != null) {
            stmt.bindLong(9, eventrating ? 1L: 0L);
        }
 
        Boolean eventsurvey = entity.getEventsurvey();
        if (eventsurvey != null) {
            stmt.bindLong(10, eventsurvey ? 1L: 0L);
        }
 
        Boolean notes = entity.getNotes();
        if (notes != null) {
            stmt.bindLong(11, notes ? 1L: 0L);
        }
 
        Boolean question = entity.getQuestion();
        if (question != null) {
            stmt.bindLong(12, question ? 1L: 0L);
        }
 
        Boolean planner = entity.getPlanner();
        if (planner != null) {
            stmt.bindLong(13, planner ? 1L: 0L);
        }
 
        Boolean detail = entity.getDetail();
        if (detail != null) {
            stmt.bindLong(14, detail ? 1L: 0L);
        }
 
        Boolean documents = entity.getDocuments();
        if (documents != null) {
            stmt.bindLong(15, documents ? 1L: 0L);
        }
 
        Boolean showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindLong(16, showTime ? 1L: 0L);
        }
 
        Long note_id = entity.getNote_id();
        if (note_id != null) {
            stmt.bindLong(17, note_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(18, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        String hasDetail = entity.getHasDetail();
        if (hasDetail != null) {
            stmt.bindString(4, hasDetail);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        Float userRating = entity.getUserRating();
        if (userRating != null) {
            stmt.bindDouble(6, userRating);
        }
 
        Boolean isInPlanner = entity.getIsInPlanner();
        if (isInPlanner != null) {
            stmt.bindLong(7, isInPlanner ? 1L: 0L);
        }
 
        Boolean livevoting = entity.getLivevoting();
        if (livevoting != null) {
            stmt.bindLong(8, livevoting ? 1L: 0L);
        }
 
        Boolean eventrating = entity.getEventrating();
        if (eventrating != null) {
            stmt.bindLong(9, eventrating ? 1L: 0L);
        }
 
        Boolean eventsurvey = entity.getEventsurvey();
        if (eventsurvey != null) {
            stmt.bindLong(10, eventsurvey ? 1L: 0L);
        }
 
        Boolean notes = entity.getNotes();
        if (notes != null) {
            stmt.bindLong(11, notes ? 1L: 0L);
        }
 
        Boolean question = entity.getQuestion();
        if (question != null) {
            stmt.bindLong(12, question ? 1L: 0L);
        }
 
        Boolean planner = entity.getPlanner();
        if (planner != null) {
            stmt.bindLong(13, planner ? 1L: 0L);
        }
 
        Boolean detail = entity.getDetail();
        if (detail != null) {
            stmt.bindLong(14, detail ? 1L: 0L);
        }
 
        Boolean documents = entity.getDocuments();
        if (documents != null) {
            stmt.bindLong(15, documents ? 1L: 0L);
        }
 
        Boolean showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindLong(16, showTime ? 1L: 0L);
        }
 
        Long note_id = entity.getNote_id();
        if (note_id != null) {
            stmt.bindLong(17, note_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(18, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Event entity) {
        // The base class attaches first; the session is then handed to the entity, which sets its
        // DAO and ends its detached state.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first Event column, so it sits at the offset itself.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // The offset lets this read Event columns that are part of a wider joined row;
        // loadCurrentDeep passes 0 because Event columns come first.
        Event entity = new Event( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hasDetail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // userRating
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isInPlanner
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // livevoting
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // eventrating
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // eventsurvey
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // notes
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // question
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // planner
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // detail
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // documents
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // showTime
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // note_id
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // In-place variant: overwrites every field, including id, on an existing instance, and
        // leaves the cached relations untouched.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHasDetail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserRating(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setIsInPlanner(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setLivevoting(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setEventrating(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setEventsurvey(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setNotes(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setQuestion(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setPlanner(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setDetail(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDocuments(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setShowTime(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setNote_id(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setConvention_id(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Event entity, long rowId) {
        // Writes the SQLite row id back into the entity, so an Event inserted with id 0 afterwards
        // holds its real key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Event entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Event entity) {
        // Every call throws: the primitive id has no value that marks a key as missing.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update calls on Event rows.
        return true;
    }
    
    /**
     * Deep SELECT text is built on the first getSelectDeep call and reused after that.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The aliases T, T0 and T1 mark the Event, Note and Convention columns.
            // loadCurrentDeep reads them in that order: with 18 Event columns, Note's columns
            // start at offset 18.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getNoteDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM events T");
            // A LEFT JOIN keeps events that have no note or convention; the joined columns are
            // then NULL.
            builder.append(" LEFT JOIN NOTE T0 ON T.\"NOTE_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets callers append a clause directly, as loadDeep does with
            // "WHERE " and queryDeep does with its argument.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Event loadCurrentDeep(Cursor cursor, boolean lock) {
        // The Event part of the row starts at offset 0.
        Event entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Note note = loadCurrentOther(daoSession.getNoteDao(), cursor, offset);
        // setNote also rewrites note_id from the loaded object and marks it as resolved, so
        // getNote will not query again.
        entity.setNote(note);
        // Moves past the Note columns so the Convention columns are read from the right place.
        offset += daoSession.getNoteDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Event loadDeep(Long key) {
        // Fails for entities without a single primary-key column, because the WHERE clause below
        // compares one key column.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument and bound to the placeholder made by
        // appendColumnsEqValue.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // Zero rows gives null; more than one row throws, so a result is returned only when
            // the key matches exactly one row.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because this single load does not hold the identity scope lock
            // itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early returns and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Event> loadAllDeepFromCursor(Cursor cursor) {
        // Presizes the list to the row count; an empty cursor returns this empty list without
        // touching the identity scope.
        int count = cursor.getCount();
        List<Event> list = new ArrayList<Event>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Holds the identity-scope lock for the whole loop and reserves space for all rows
                // up front; the finally block always releases it.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes lock as false because the scope is already locked above when one
                    // exists.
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
    
    protected List<Event> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Unlike loadAllDeepFromCursor, this takes ownership of the cursor and closes it even
            // when loading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Event> queryDeep(String where, String... selectionArg) {
        // The where text follows the deep SELECT directly, so it must start with its own keyword
        // and use the T alias; for example, "WHERE T.\"TYPE\"=?" with argument "talk" filters on
        // type.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
