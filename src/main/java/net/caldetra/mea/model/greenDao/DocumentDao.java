/*
 * Maps Document entities to and from rows of the "documents" table: it creates and drops the
 * table, binds entity fields to insert or update statements, builds entities from cursor rows and
 * writes inserted row ids back. It also has deep loads that join each document with its
 * convention, reading both from one cursor row by column offset. The Properties ordinals, the
 * column order in createTable, the 1-based bind indexes and the read offsets must all stay in the
 * same sequence. The session from the two-argument constructor goes to every attached Document and
 * is required by the deep-load methods.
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
 * DAO for table "documents".
*/
public class DocumentDao extends AbstractDao<Document, Long> {

    public static final String TABLENAME = "documents";

    /**
     * Properties of entity Document.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position used by createTable and readEntity, and the bind
         * index is the ordinal plus one; for example, Convention_id has ordinal 7, binds at index
         * 8 and is read at offset + 7.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Document_name = new Property(1, String.class, "document_name", false, "DOCUMENT_NAME");
        public final static Property Document_file = new Property(2, String.class, "document_file", false, "DOCUMENT_FILE");
        /**
         * Declared as Integer, so the column is read with getInt and bound through bindLong, which
         * widens the value.
         */
        public final static Property Document_size = new Property(3, Integer.class, "document_size", false, "DOCUMENT_SIZE");
        public final static Property Document_type = new Property(4, String.class, "document_type", false, "DOCUMENT_TYPE");
        public final static Property Document_ts = new Property(5, Long.class, "document_ts", false, "DOCUMENT_TS");
        public final static Property Event_id = new Property(6, Long.class, "Event_id", false, "EVENT_ID");
        public final static Property Convention_id = new Property(7, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null with the one-argument constructor; attached documents would then get no session and
     * stay detached, and the deep-load methods would dereference null.
     */
    private DaoSession daoSession;

    public DocumentDao(DaoConfig config) {
        super(config);
    }
    
    public DocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is NOT NULL because the entity key is a primitive long; every other column allows
        // NULL, matching the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"documents\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DOCUMENT_NAME\" TEXT," + // 1: document_name
                "\"DOCUMENT_FILE\" TEXT," + // 2: document_file
                "\"DOCUMENT_SIZE\" INTEGER," + // 3: document_size
                "\"DOCUMENT_TYPE\" TEXT," + // 4: document_type
                "\"DOCUMENT_TS\" INTEGER," + // 5: document_ts
                "\"EVENT_ID\" INTEGER," + // 6: Event_id
                "\"CONVENTION_ID\" INTEGER);"); // 7: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"documents\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Document entity) {
        // The statement may be reused, so clearing first ensures that a field skipped below for
        // being null is written as NULL and not as the previous entity's value.
        stmt.clearBindings();
        // The primitive id is bound unconditionally, unlike the seven nullable columns after it.
        stmt.bindLong(1, entity.getId());
 
        String document_name = entity.getDocument_name();
        if (document_name != null) {
            stmt.bindString(2, document_name);
        }
 
        String document_file = entity.getDocument_file();
        if (document_file != null) {
            stmt.bindString(3, document_file);
        }
 
        Integer document_size = entity.getDocument_size();
        if (document_size != null) {
            // An Integer size is unboxed and widened to long for binding.
            stmt.bindLong(4, document_size);
        }
 
        String document_type = entity.getDocument_type();
        if (document_type != null) {
            stmt.bindString(5, document_type);
        }
 
        Long document_ts = entity.getDocument_ts();
        if (document_ts != null) {
            stmt.bindLong(6, document_ts);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(7, Event_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Document entity) {
        // Same bindings for the Android SQLiteStatement path; the two overloads must stay
        // identical or the two statement types would write different rows.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String document_name = entity.getDocument_name();
        if (document_name != null) {
            stmt.bindString(2, document_name);
        }
 
        String document_file = entity.getDocument_file();
        if (document_file != null) {
            stmt.bindString(3, document_file);
        }
 
        Integer document_size = entity.getDocument_size();
        if (document_size != null) {
            stmt.bindLong(4, document_size);
        }
 
        String document_type = entity.getDocument_type();
        if (document_type != null) {
            stmt.bindString(5, document_type);
        }
 
        Long document_ts = entity.getDocument_ts();
        if (document_ts != null) {
            stmt.bindLong(6, document_ts);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(7, Event_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Document entity) {
        super.attachEntity(entity);
        // Gives the document the session that getConvention and its delete, update and refresh
        // calls depend on.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Document readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start, so the same reader handles both a plain row
        // and the first block of a joined row; isNull turns each SQL NULL into a Java null.
        Document entity = new Document( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // document_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // document_file
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // document_size
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // document_type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // document_ts
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // Event_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        // Refills an existing instance in place rather than creating a new one, as needed when an
        // entity is refreshed from its row.
        entity.setId(cursor.getLong(offset + 0));
        entity.setDocument_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDocument_file(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDocument_size(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDocument_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDocument_ts(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setEvent_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setConvention_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Document entity, long rowId) {
        // Copies the row id assigned on insert into the entity, so later updates and deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Document entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Document entity) {
        // The id is a primitive long, so there is no keyless state to report, and the check is
        // refused.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Built once on first use and cached, since the column lists do not change for this DAO.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Document columns under alias T come first and Convention columns under T0 follow;
            // loadCurrentDeep depends on exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM documents T");
            // A LEFT JOIN keeps documents that have a null or unmatched CONVENTION_ID, with their
            // T0 columns returned as NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append their WHERE text directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Document loadCurrentDeep(Cursor cursor, boolean lock) {
        Document entity = loadCurrent(cursor, 0, lock);
        // Convention columns start after the 8 Document columns, so the convention is read from
        // cursor index 8 onward.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also rewrites convention_id from the loaded convention, or to null if none
        // is loaded, and marks it resolved so getConvention will not query again.
        entity.setConvention(convention);

        return entity;    
    }

    public Document loadDeep(Long key) {
        // Deep loading by key works only with a single-column primary key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the placeholder that appendColumnsEqValue
        // wrote for T._id, e.g. key 12 becomes "12".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because, unlike the list loader, this single read holds no scope lock
            // of its own.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Document> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Document> list = new ArrayList<Document>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for all rows and pre-sized to the row count, which is why
            // each row is loaded with lock false; an empty cursor skips this and returns an empty
            // list.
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
                    // Unlocking in finally keeps the scope usable if reading a row throws.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Document> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The caller hands the cursor over, and it is closed whether reading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Document> queryDeep(String where, String... selectionArg) {
        // The where text is added after the SELECT's trailing space, so it must begin with its own
        // clause and use the T and T0 aliases, e.g. "WHERE T.\"EVENT_ID\"=?" with argument "3".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
