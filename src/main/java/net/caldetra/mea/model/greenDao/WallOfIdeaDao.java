/*
 * Moves WallOfIdea objects to and from rows of the WALL_OF_IDEA table on top of greenDAO's
 * AbstractDao, and adds deep loading that fetches each wall together with its convention row in a
 * single joined query. Writes pass through bindValues, which fills statement parameters in column
 * order, and reads pass through readEntity, which takes the same columns back by cursor offset.
 * The deep methods share one cached SELECT whose column order must match the offsets
 * loadCurrentDeep reads. The DaoSession given to the two-argument constructor is needed for the
 * join and is handed to every attached entity.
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
 * DAO for table "WALL_OF_IDEA".
*/
public class WallOfIdeaDao extends AbstractDao<WallOfIdea, Long> {

    public static final String TABLENAME = "WALL_OF_IDEA";

    /**
     * Properties of entity WallOfIdea.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the cursor offsets used in readEntity and, plus one, the parameter
         * indexes in bindValues, so a new column needs all three kept in step; the primitive long
         * type means the id can never be null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property AnonymousAllowed = new Property(2, Boolean.class, "anonymousAllowed", false, "ANONYMOUS_ALLOWED");
        public final static Property Info = new Property(3, String.class, "info", false, "INFO");
        public final static Property SharePicturesAllowed = new Property(4, Boolean.class, "sharePicturesAllowed", false, "SHARE_PICTURES_ALLOWED");
        public final static Property CommentsEnabled = new Property(5, Boolean.class, "commentsEnabled", false, "COMMENTS_ENABLED");
        public final static Property LikeListEnabled = new Property(6, Boolean.class, "likeListEnabled", false, "LIKE_LIST_ENABLED");
        public final static Property Convention_id = new Property(7, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; getSelectDeep and loadCurrentDeep call through it,
     * so deep loading needs a DAO built with a session.
     */
    private DaoSession daoSession;

    public WallOfIdeaDao(DaoConfig config) {
        super(config);
    }
    
    public WallOfIdeaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "WALL_OF_IDEA"
        // (...), so running it against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WALL_OF_IDEA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ANONYMOUS_ALLOWED\" INTEGER," + // 2: anonymousAllowed
                "\"INFO\" TEXT," + // 3: info
                "\"SHARE_PICTURES_ALLOWED\" INTEGER," + // 4: sharePicturesAllowed
                "\"COMMENTS_ENABLED\" INTEGER," + // 5: commentsEnabled
                "\"LIKE_LIST_ENABLED\" INTEGER," + // 6: likeListEnabled
                "\"CONVENTION_ID\" INTEGER);"); // 7: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALL_OF_IDEA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WallOfIdea entity) {
        // Statements are reused, and a null field below is simply left unbound, so without this
        // clear it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // The primitive id is always bound, so an insert stores the entity's own id rather than
        // letting SQLite choose one.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Boolean anonymousAllowed = entity.getAnonymousAllowed();
        if (anonymousAllowed != null) {
            // Booleans are stored as INTEGER 1 or 0; readEntity turns them back with a non-zero
            // test.
            stmt.bindLong(3, anonymousAllowed ? 1L: 0L);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(4, info);
        }
 
        Boolean sharePicturesAllowed = entity.getSharePicturesAllowed();
        if (sharePicturesAllowed != null) {
            stmt.bindLong(5, sharePicturesAllowed ? 1L: 0L);
        }
 
        Boolean commentsEnabled = entity.getCommentsEnabled();
        if (commentsEnabled != null) {
            stmt.bindLong(6, commentsEnabled ? 1L: 0L);
        }
 
        Boolean likeListEnabled = entity.getLikeListEnabled();
        if (likeListEnabled != null) {
            stmt.bindLong(7, likeListEnabled ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WallOfIdea entity) {
        // Same bindings as the DatabaseStatement overload, for the plain Android SQLiteStatement;
        // both must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Boolean anonymousAllowed = entity.getAnonymousAllowed();
        if (anonymousAllowed != null) {
            stmt.bindLong(3, anonymousAllowed ? 1L: 0L);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(4, info);
        }
 
        Boolean sharePicturesAllowed = entity.getSharePicturesAllowed();
        if (sharePicturesAllowed != null) {
            stmt.bindLong(5, sharePicturesAllowed ? 1L: 0L);
        }
 
        Boolean commentsEnabled = entity.getCommentsEnabled();
        if (commentsEnabled != null) {
            stmt.bindLong(6, commentsEnabled ? 1L: 0L);
        }
 
        Boolean likeListEnabled = entity.getLikeListEnabled();
        if (likeListEnabled != null) {
            stmt.bindLong(7, likeListEnabled ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void attachEntity(WallOfIdea entity) {
        super.attachEntity(entity);
        // Runs after the base class's own attach step and gives the entity the session it needs to
        // resolve its relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because _id is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public WallOfIdea readEntity(Cursor cursor, int offset) {
        // offset lets this read a wall whose columns start anywhere in a wider row, as in a join;
        // each flag reads 0 as false and any other stored integer, e.g. 2, as true, while NULL
        // stays null.
        WallOfIdea entity = new WallOfIdea( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // anonymousAllowed
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // info
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // sharePicturesAllowed
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // commentsEnabled
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // likeListEnabled
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WallOfIdea entity, int offset) {
        // Refills an existing instance in place with the same offsets and conversions as the
        // constructor form above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnonymousAllowed(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSharePicturesAllowed(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCommentsEnabled(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLikeListEnabled(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setConvention_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WallOfIdea entity, long rowId) {
        // Copies SQLite's row id into the entity; because _id is an INTEGER PRIMARY KEY, this
        // equals the id that was bound.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WallOfIdea entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WallOfIdea entity) {
        // Every call throws: a primitive long id has no null state that could mark an entity as
        // not yet stored.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Built once and then reused; the select lists this table's 8 columns under alias T followed
     * by the convention columns under T0, and the trailing space lets callers append a WHERE
     * clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM WALL_OF_IDEA T");
            // A LEFT JOIN keeps walls whose CONVENTION_ID is NULL or matches no convention; for
            // those rows all T0 columns come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected WallOfIdea loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is passed on to the base loadCurrent; the convention columns begin right after this
        // table's own, so with 8 wall columns the offset here is 8.
        WallOfIdea entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public WallOfIdea loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        // Appends an equality test on the primary key with a placeholder, and the key is bound as
        // its decimal string, e.g. 42 becomes "42".
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No matching row gives null; more than one row for the key throws
            // IllegalStateException with the count, e.g. "count was 2".
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<WallOfIdea> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list up front and tells the identity scope how many entries to make
        // room for.
        int count = cursor.getCount();
        List<WallOfIdea> list = new ArrayList<WallOfIdea>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once around the whole loop, which is why each row is loaded with
            // lock false; the finally block unlocks even if a row fails. An empty cursor skips the
            // lock and gives an empty list.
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
        // The cursor is left open; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }
    
    protected List<WallOfIdea> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closing in finally releases the cursor even when loading a row throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<WallOfIdea> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the deep SELECT and its trailing space, so it must
        // bring its own keyword, e.g. WHERE T."NAME"=? with one argument, and refer to columns
        // through the aliases T and T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
