/*
 * Maps ConventionProfile objects to the convention_profile table, keyed by the String id column.
 * Writes go through bindValues, which copies each field into the statement's parameters 1 to 17 in
 * column order. Reads go through readEntity, which takes the same columns at offset + 0 to 16, so
 * the Properties ordinals, the createTable column order and these indexes must stay aligned.
 * attachEntity hands the DaoSession to each loaded entity so its lazy getters and active methods
 * work. The deep methods build one SELECT that joins person and convention, then split every row
 * into the three entities by column counts.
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
 * DAO for table "convention_profile".
*/
public class ConventionProfileDao extends AbstractDao<ConventionProfile, String> {

    /**
     * Table name, also written literally into the CREATE, DROP and deep SELECT statements.
     */
    public static final String TABLENAME = "convention_profile";

    /**
     * Properties of entity ConventionProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Chat_allowed = new Property(1, String.class, "chat_allowed", false, "CHAT_ALLOWED");
        public final static Property Email_allowed = new Property(2, String.class, "email_allowed", false, "EMAIL_ALLOWED");
        public final static Property Visible = new Property(3, String.class, "visible", false, "VISIBLE");
        public final static Property Checkin = new Property(4, String.class, "checkin", false, "CHECKIN");
        public final static Property CheckinUnixTS = new Property(5, Long.class, "checkinUnixTS", false, "CHECKIN_UNIX_TS");
        public final static Property Matchmaking = new Property(6, Integer.class, "matchmaking", false, "MATCHMAKING");
        public final static Property SetupCompleteUnixTS = new Property(7, Long.class, "setupCompleteUnixTS", false, "SETUP_COMPLETE_UNIX_TS");
        public final static Property PersonUnixTS = new Property(8, Long.class, "personUnixTS", false, "PERSON_UNIX_TS");
        public final static Property Exhibitor_id = new Property(9, String.class, "exhibitor_id", false, "EXHIBITOR_ID");
        public final static Property Rank = new Property(10, Integer.class, "rank", false, "RANK");
        public final static Property Score = new Property(11, Integer.class, "score", false, "SCORE");
        public final static Property Person_ticket = new Property(12, String.class, "person_ticket", false, "PERSON_TICKET");
        public final static Property BelongsToConvention = new Property(13, Boolean.class, "belongsToConvention", false, "BELONGS_TO_CONVENTION");
        public final static Property MatchingTags = new Property(14, String.class, "matchingTags", false, "MATCHING_TAGS");
        /**
         * Column that the deep query joins to person.ID.
         */
        public final static Property Person_id = new Property(15, String.class, "Person_id", false, "PERSON_ID");
        public final static Property Convention_id = new Property(16, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity and every deep method read it to
     * reach the related DAOs.
     */
    private DaoSession daoSession;

    public ConventionProfileDao(DaoConfig config) {
        super(config);
    }
    
    public ConventionProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // String fields map to TEXT, and Long, Integer and Boolean fields to INTEGER; only ID is
        // NOT NULL, so every other column accepts null.
        db.execSQL("CREATE TABLE " + constraint + "\"convention_profile\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CHAT_ALLOWED\" TEXT," + // 1: chat_allowed
                "\"EMAIL_ALLOWED\" TEXT," + // 2: email_allowed
                "\"VISIBLE\" TEXT," + // 3: visible
                "\"CHECKIN\" TEXT," + // 4: checkin
                "\"CHECKIN_UNIX_TS\" INTEGER," + // 5: checkinUnixTS
                "\"MATCHMAKING\" INTEGER," + // 6: matchmaking
                "\"SETUP_COMPLETE_UNIX_TS\" INTEGER," + // 7: setupCompleteUnixTS
                "\"PERSON_UNIX_TS\" INTEGER," + // 8: personUnixTS
                "\"EXHIBITOR_ID\" TEXT," + // 9: exhibitor_id
                "\"RANK\" INTEGER," + // 10: rank
                "\"SCORE\" INTEGER," + // 11: score
                "\"PERSON_TICKET\" TEXT," + // 12: person_ticket
                "\"BELONGS_TO_CONVENTION\" INTEGER," + // 13: belongsToConvention
                "\"MATCHING_TAGS\" TEXT," + // 14: matchingTags
                "\"PERSON_ID\" TEXT," + // 15: Person_id
                "\"CONVENTION_ID\" INTEGER);"); // 16: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a missing table does nothing instead of raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"convention_profile\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConventionProfile entity) {
        // The statement is reused across entities, and a null field is skipped rather than bound,
        // so clearing first is what writes NULL. For example, if the previous entity had rank 5
        // and this one has null, rank 5 would be written again without this call.
        stmt.clearBindings();
        // Bound without a null check, matching the NOT NULL primary key.
        stmt.bindString(1, entity.getId());
 
        String chat_allowed = entity.getChat_allowed();
        if (chat_allowed != null) {
            stmt.bindString(2, chat_allowed);
        }
 
        String email_allowed = entity.getEmail_allowed();
        if (email_allowed != null) {
            stmt.bindString(3, email_allowed);
        }
 
        String visible = entity.getVisible();
        if (visible != null) {
            stmt.bindString(4, visible);
        }
 
        String checkin = entity.getCheckin();
        if (checkin != null) {
            stmt.bindString(5, checkin);
        }
 
        Long checkinUnixTS = entity.getCheckinUnixTS();
        if (checkinUnixTS != null) {
            stmt.bindLong(6, checkinUnixTS);
        }
 
        Integer matchmaking = entity.getMatchmaking();
        if (matchmaking != null) {
            stmt.bindLong(7, matchmaking);
        }
 
        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(8, setupCompleteUnixTS);
        }
 
        Long personUnixTS = entity.getPersonUnixTS();
        if (personUnixTS != null) {
            stmt.bindLong(9, personUnixTS);
        }
 
        String exhibitor_id = entity.getExhibitor_id();
        if (exhibitor_id != null) {
            stmt.bindString(10, exhibitor_id);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(11, rank);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(12, score);
        }
 
        String person_ticket = entity.getPerson_ticket();
        if (person_ticket != null) {
            stmt.bindString(13, person_ticket);
        }
 
        Boolean belongsToConvention = entity.getBelongsToConvention();
        if (belongsToConvention != null) {
            // true is stored as 1 and false as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(14, belongsToConvention ? 1L: 0L);
        }
 
        String matchingTags = entity.getMatchingTags();
        if (matchingTags != null) {
            stmt.bindString(15, matchingTags);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(16, Person_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(17, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConventionProfile entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        String chat_allowed = entity.getChat_allowed();
        if (chat_allowed != null) {
            stmt.bindString(2, chat_allowed);
        }
 
        String email_allowed = entity.getEmail_allowed();
        if (email_allowed != null) {
            stmt.bindString(3, email_allowed);
        }
 
        String visible = entity.getVisible();
        if (visible != null) {
            stmt.bindString(4, visible);
        }
 
        String checkin = entity.getCheckin();
        if (checkin != null) {
            stmt.bindString(5, checkin);
        }
 
        Long checkinUnixTS = entity.getCheckinUnixTS();
        if (checkinUnixTS != null) {
            stmt.bindLong(6, checkinUnixTS);
        }
 
        Integer matchmaking = entity.getMatchmaking();
        if (matchmaking != null) {
            stmt.bindLong(7, matchmaking);
        }
 
        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(8, setupCompleteUnixTS);
        }
 
        Long personUnixTS = entity.getPersonUnixTS();
        if (personUnixTS != null) {
            stmt.bindLong(9, personUnixTS);
        }
 
        String exhibitor_id = entity.getExhibitor_id();
        if (exhibitor_id != null) {
            stmt.bindString(10, exhibitor_id);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(11, rank);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(12, score);
        }
 
        String person_ticket = entity.getPerson_ticket();
        if (person_ticket != null) {
            stmt.bindString(13, person_ticket);
        }
 
        Boolean belongsToConvention = entity.getBelongsToConvention();
        if (belongsToConvention != null) {
            stmt.bindLong(14, belongsToConvention ? 1L: 0L);
        }
 
        String matchingTags = entity.getMatchingTags();
        if (matchingTags != null) {
            stmt.bindString(15, matchingTags);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(16, Person_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(17, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ConventionProfile entity) {
        // The base class registers the entity first; the session is then passed on so lazy
        // relations and delete, update and refresh work on loaded rows.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read at the given offset.
        return cursor.getString(offset + 0);
    }    

    @Override
    public ConventionProfile readEntity(Cursor cursor, int offset) {
        // The offset lets the entity be read from any block of a wider row, such as the deep join,
        // where it starts at 0. Each nullable column is checked with isNull, so SQL NULL becomes
        // Java null rather than 0 or false.
        ConventionProfile entity = new ConventionProfile( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chat_allowed
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email_allowed
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // visible
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // checkin
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // checkinUnixTS
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // matchmaking
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // setupCompleteUnixTS
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // personUnixTS
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // exhibitor_id
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // rank
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // score
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // person_ticket
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // belongsToConvention
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // matchingTags
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // Person_id
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConventionProfile entity, int offset) {
        // Overwrites an existing entity in place with the same column order as the constructor
        // form above; every field is replaced, including with null.
        entity.setId(cursor.getString(offset + 0));
        entity.setChat_allowed(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail_allowed(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisible(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCheckin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCheckinUnixTS(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setMatchmaking(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSetupCompleteUnixTS(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPersonUnixTS(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setExhibitor_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRank(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setScore(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPerson_ticket(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBelongsToConvention(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setMatchingTags(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPerson_id(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setConvention_id(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ConventionProfile entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(ConventionProfile entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConventionProfile entity) {
        // Always throws for this entity type.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Deep SELECT text, built on first use and then reused by every deep query on this DAO
     * instance.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns are listed in the order own, person, convention; loadCurrentDeep reads the
            // blocks in that same order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM convention_profile T");
            // LEFT JOINs keep profiles that have no matching person or convention; the related
            // columns then come back as NULL.
            builder.append(" LEFT JOIN person T0 ON T.\"PERSON_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ConventionProfile loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the profile from the first block, at offset 0.
        ConventionProfile entity = loadCurrent(cursor, 0, lock);
        // The person block starts right after the profile's 17 columns; if person has N columns,
        // the convention block starts at 17 + N.
        int offset = getAllColumns().length;

        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        // setPerson also rewrites Person_id from the loaded person and marks it resolved, so
        // getPerson will not query again.
        entity.setPerson(person);
        offset += daoSession.getPersonDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public ConventionProfile loadDeep(Long key) {
        // Guards against a table with more than one key column before building the key condition.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a placeholder for the primary-key column of alias T.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is sent as its string form to fill the single placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row gives IllegalStateException with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because, unlike the list loader, no identity-scope lock is held
            // here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed in every case, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<ConventionProfile> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list up front and is also used to reserve room in the identity
        // scope.
        int count = cursor.getCount();
        List<ConventionProfile> list = new ArrayList<ConventionProfile>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, so each row is loaded with
            // lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally, so an exception while reading a row cannot leave the scope
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<ConventionProfile> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Closes the cursor once the list is built or reading fails; callers must not reuse
            // it.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ConventionProfile> queryDeep(String where, String... selectionArg) {
        // The where text goes straight after the deep SELECT, so it must start with WHERE or
        // another clause, and refer to columns through the aliases T, T0 and T1. selectionArg
        // fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
