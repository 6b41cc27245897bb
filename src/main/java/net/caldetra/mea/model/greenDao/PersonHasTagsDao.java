/*
 * Reads and writes PersonHasTags rows in the keyless PERSON_HAS_TAGS table. Plain access binds the
 * four fields into statement slots 1–4 and reads them back from cursor offsets 0–3. A deep path
 * joins the Tags and convention tables in one SELECT, which getSelectDeep builds once.
 * loadCurrentDeep then splits each row by column offsets and sets the Tag and Convention objects
 * on the entity, and queryDeep and loadAllDeepFromCursor both feed rows into it. Because the key
 * type is Void, the key hooks all return null.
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
 * DAO for table "PERSON_HAS_TAGS".
*/
public class PersonHasTagsDao extends AbstractDao<PersonHasTags, Void> {

    public static final String TABLENAME = "PERSON_HAS_TAGS";

    /**
     * Properties of entity PersonHasTags.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0–3 match the column order in createTable, the 1-based bind slots (ordinal + 1)
         * and the cursor offsets read back; none is marked as a primary key.
         */
        public final static Property Person_id = new Property(0, String.class, "Person_id", false, "PERSON_ID");
        public final static Property Tag_id = new Property(1, Long.class, "Tag_id", false, "TAG_ID");
        public final static Property Tag_type = new Property(2, String.class, "tag_type", false, "TAG_TYPE");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Lets attached entities and deep loads reach the Tag and Convention DAOs; it is null with the
     * one-argument constructor, so attachEntity then hands entities a null session and they stay
     * detached.
     */
    private DaoSession daoSession;

    public PersonHasTagsDao(DaoConfig config) {
        super(config);
    }
    
    public PersonHasTagsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_HAS_TAGS\" (" + //
                "\"PERSON_ID\" TEXT," + // 0: Person_id
                "\"TAG_ID\" INTEGER," + // 1: Tag_id
                "\"TAG_TYPE\" TEXT," + // 2: tag_type
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_HAS_TAGS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonHasTags entity) {
        // The statement is reused, and a null field is simply not bound, so without clearing it
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(1, Person_id);
        }
 
        Long Tag_id = entity.getTag_id();
        if (Tag_id != null) {
            stmt.bindLong(2, Tag_id);
        }
 
        String tag_type = entity.getTag_type();
        if (tag_type != null) {
            stmt.bindString(3, tag_type);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Does the same binding on the platform SQLiteStatement; both overloads must stay in step with
     * each other and with Properties.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonHasTags entity) {
        stmt.clearBindings();
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(1, Person_id);
        }
 
        Long Tag_id = entity.getTag_id();
        if (Tag_id != null) {
            stmt.bindLong(2, Tag_id);
        }
 
        String tag_type = entity.getTag_type();
        if (tag_type != null) {
            stmt.bindString(3, tag_type);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(PersonHasTags entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO manages its session, which its lazy getters and delete,
        // update and refresh need.
        entity.__setDaoSession(daoSession);
    }

    /**
     * The table has no key column, so each key hook here yields null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /**
     * offset marks where this table's columns start in the row, so the same reading works whether
     * the columns begin at 0 or sit inside a wider joined row.
     */
    @Override
    public PersonHasTags readEntity(Cursor cursor, int offset) {
        PersonHasTags entity = new PersonHasTags( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Person_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Tag_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tag_type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /**
     * Refills an existing instance in place instead of creating one, which isEntityUpdateable
     * permits.
     */
    @Override
    public void readEntity(Cursor cursor, PersonHasTags entity, int offset) {
        entity.setPerson_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTag_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTag_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(PersonHasTags entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(PersonHasTags entity) {
        return null;
    }

    @Override
    public boolean hasKey(PersonHasTags entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Built on first call and then cached. Column groups come in the order own, Tag, Convention,
     * and loadCurrentDeep relies on that order to compute offsets. The LEFT JOINs keep rows whose
     * TAG_ID or CONVENTION_ID has no match, and the trailing space lets callers append a WHERE
     * clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getTagDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM PERSON_HAS_TAGS T");
            builder.append(" LEFT JOIN Tags T0 ON T.\"TAG_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PersonHasTags loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's columns at offset 0, taking the identity scope lock only if lock is
        // true; each later group follows the one before, so with 4 own columns and a Tag DAO of n
        // columns, Tag is read from offset 4 and Convention from 4 + n.
        PersonHasTags entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Tag tag = loadCurrentOther(daoSession.getTagDao(), cursor, offset);
        // setTag and setConvention also mark the relations resolved, so later getter calls use
        // these instances without another query.
        entity.setTag(tag);
        offset += daoSession.getTagDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public PersonHasTags loadDeep(Long key) {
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
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<PersonHasTags> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without touching the identity scope. Otherwise the
        // scope is locked once for the whole batch and sized for count rows, and each row is
        // loaded with lock=false because the lock is already held; the finally block unlocks even
        // if a row fails.
        int count = cursor.getCount();
        List<PersonHasTags> list = new ArrayList<PersonHasTags>(count);
        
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
    
    protected List<PersonHasTags> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether or not loading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PersonHasTags> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the SELECT's trailing space, so it must carry its own
        // WHERE keyword and should qualify columns with alias T, e.g. queryDeep("WHERE
        // T.\"CONVENTION_ID\"=?", "5"); selectionArg fills the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
