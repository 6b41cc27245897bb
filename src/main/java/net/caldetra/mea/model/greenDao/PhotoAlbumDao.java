/*
 * Maps PhotoAlbum objects to and from the PHOTO_ALBUM table through greenDAO's AbstractDao. The
 * Properties ordinals, the CREATE TABLE column order, the bind positions and the cursor offsets
 * all follow one order: id, name, position, convention_id. Writes go through bindValues, reads go
 * through readKey and the two readEntity methods, and an insert writes its new row id back through
 * updateKeyAfterInsert. The deep methods add a LEFT JOIN to the convention table, so one query
 * fills both the album and its Convention. They need the DaoSession from the two-argument
 * constructor, because the one-argument constructor leaves that field unset.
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
 * DAO for table "PHOTO_ALBUM".
*/
public class PhotoAlbumDao extends AbstractDao<PhotoAlbum, Long> {

    public static final String TABLENAME = "PHOTO_ALBUM";

    /**
     * Properties of entity PhotoAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is also the cursor offset, and the ordinal plus one is the 1-based bind
         * index; for example, Position is ordinal 2, bind index 3 and offset + 2. Reordering these
         * means changing createTable, both bindValues and both readEntity methods together.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity and every deep method read it.
     */
    private DaoSession daoSession;

    public PhotoAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO_ALBUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"POSITION\" INTEGER," + // 2: position
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO_ALBUM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhotoAlbum entity) {
        // The statement is reused across entities, and a null field is skipped below rather than
        // bound. Without this clear, a skipped slot would keep the previous entity's value instead
        // of becoming SQL NULL.
        stmt.clearBindings();
        // The id is a primitive long, so it is always bound and an insert stores the id the entity
        // already holds.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhotoAlbum entity) {
        // Binds exactly as the DatabaseStatement overload does, but for a raw Android statement,
        // so the two must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(PhotoAlbum entity) {
        super.attachEntity(entity);
        // Gives the entity the session after the base class has registered it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A plain getLong is enough here because _id is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public PhotoAlbum readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a NULL column as null instead of the 0 that getInt or getLong
        // would return; for example, a row with POSITION NULL gives position null.
        PhotoAlbum entity = new PhotoAlbum( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PhotoAlbum entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructing
        // overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PhotoAlbum entity, long rowId) {
        // Copies the SQLite row id into the entity, so after an insert it carries its database
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PhotoAlbum entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PhotoAlbum entity) {
        // Always throws, because the primitive long id has no state that means "no key".
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    protected String getSelectDeep() {
        // Built on first use and cached. It ends with a space so that loadDeep can append WHERE,
        // and queryDeep any clause, directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM PHOTO_ALBUM T");
            // The LEFT JOIN keeps albums whose CONVENTION_ID is NULL or matches no convention row;
            // their T0 columns come back as NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PhotoAlbum loadCurrentDeep(Cursor cursor, boolean lock) {
        PhotoAlbum entity = loadCurrent(cursor, 0, lock);
        // The convention columns start right after the album's own, so with the album's 4 columns
        // they begin at cursor index 4.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public PhotoAlbum loadDeep(Long key) {
        // Requires a single-column primary key; a null key returns null without running a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on alias T's key column; the key is passed as text, so 42 is
        // sent as "42".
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
    public List<PhotoAlbum> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PhotoAlbum> list = new ArrayList<PhotoAlbum>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count rows, which
            // is why loadCurrentDeep is called with lock false. The finally block unlocks it even
            // if a row fails, and an empty cursor returns an empty list without locking.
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
    
    protected List<PhotoAlbum> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor even when loading throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PhotoAlbum> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the deep select's trailing space, so it must carry its
        // own keyword, for example "WHERE T.\"POSITION\" > ?", with selectionArg filling each ? in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
