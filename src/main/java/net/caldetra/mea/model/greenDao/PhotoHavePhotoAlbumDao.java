/*
 * Maps PhotoHavePhotoAlbum rows, each linking a photo id, a photo album id and a convention id, to
 * and from the PHOTO_HAVE_PHOTO_ALBUM table through greenDAO's AbstractDao. Unlike the photo and
 * album tables, the key here is a nullable Long. An entity inserted without an id is stored with
 * its key slot unbound, and updateKeyAfterInsert then copies the row id SQLite assigned. Two
 * lazily built, cached queries return the link rows for one photo or for one album. The deep
 * select LEFT JOINs PHOTO, PHOTO_ALBUM and convention, filling all three related objects from one
 * cursor row, and relies on the session from the two-argument constructor.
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
 * DAO for table "PHOTO_HAVE_PHOTO_ALBUM".
*/
public class PhotoHavePhotoAlbumDao extends AbstractDao<PhotoHavePhotoAlbum, Long> {

    public static final String TABLENAME = "PHOTO_HAVE_PHOTO_ALBUM";

    /**
     * Properties of entity PhotoHavePhotoAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is declared as Long rather than long, so an entity can exist with no id yet;
         * hasKey and the null checks in bindValues and readKey depend on this.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Photo_id = new Property(1, Long.class, "Photo_id", false, "PHOTO_ID");
        public final static Property PhotoAlbum_id = new Property(2, Long.class, "PhotoAlbum_id", false, "PHOTO_ALBUM_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity and the deep loaders read it.
     */
    private DaoSession daoSession;

    /**
     * Built on first use inside a synchronized block and then reused for every later call; the
     * second field works the same way.
     */
    private Query<PhotoHavePhotoAlbum> photo_HavePhotoAlbumQuery;
    private Query<PhotoHavePhotoAlbum> photoAlbum_HasPhotoQuery;

    public PhotoHavePhotoAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoHavePhotoAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO_HAVE_PHOTO_ALBUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PHOTO_ID\" INTEGER," + // 1: Photo_id
                "\"PHOTO_ALBUM_ID\" INTEGER," + // 2: PhotoAlbum_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO_HAVE_PHOTO_ALBUM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhotoHavePhotoAlbum entity) {
        // Clearing leaves every skipped slot as SQL NULL. For a new entity with a null id, slot 1
        // stays unbound, which is what lets SQLite assign the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Photo_id = entity.getPhoto_id();
        if (Photo_id != null) {
            stmt.bindLong(2, Photo_id);
        }
 
        Long PhotoAlbum_id = entity.getPhotoAlbum_id();
        if (PhotoAlbum_id != null) {
            stmt.bindLong(3, PhotoAlbum_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhotoHavePhotoAlbum entity) {
        // Same bindings as the DatabaseStatement overload for a raw Android statement; the two
        // must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Photo_id = entity.getPhoto_id();
        if (Photo_id != null) {
            stmt.bindLong(2, Photo_id);
        }
 
        Long PhotoAlbum_id = entity.getPhotoAlbum_id();
        if (PhotoAlbum_id != null) {
            stmt.bindLong(3, PhotoAlbum_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(PhotoHavePhotoAlbum entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PhotoHavePhotoAlbum readEntity(Cursor cursor, int offset) {
        // All four columns may be NULL, and each becomes a null field rather than 0.
        PhotoHavePhotoAlbum entity = new PhotoHavePhotoAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Photo_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // PhotoAlbum_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PhotoHavePhotoAlbum entity, int offset) {
        // Refills an existing object with the same offsets as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhoto_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPhotoAlbum_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PhotoHavePhotoAlbum entity, long rowId) {
        // Stores the row id SQLite assigned, so an entity inserted with a null id now has its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PhotoHavePhotoAlbum entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PhotoHavePhotoAlbum entity) {
        // True once the entity has an id, either set by the caller or written back after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "havePhotoAlbum" to-many relationship of Photo. */
    public List<PhotoHavePhotoAlbum> _queryPhoto_HavePhotoAlbum(Long Photo_id) {
        // The lock only guards the one-time build. The query is built with a null placeholder, and
        // forCurrentThread then gives each thread its own instance, whose parameter 0 is replaced
        // with Photo_id before listing.
        synchronized (this) {
            if (photo_HavePhotoAlbumQuery == null) {
                QueryBuilder<PhotoHavePhotoAlbum> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Photo_id.eq(null));
                photo_HavePhotoAlbumQuery = queryBuilder.build();
            }
        }
        Query<PhotoHavePhotoAlbum> query = photo_HavePhotoAlbumQuery.forCurrentThread();
        query.setParameter(0, Photo_id);
        return query.list();
    }

    /** Internal query to resolve the "hasPhoto" to-many relationship of PhotoAlbum. */
    public List<PhotoHavePhotoAlbum> _queryPhotoAlbum_HasPhoto(Long PhotoAlbum_id) {
        // Same pattern as the photo query: built once under the lock, then bound per thread with
        // parameter 0 set to PhotoAlbum_id.
        synchronized (this) {
            if (photoAlbum_HasPhotoQuery == null) {
                QueryBuilder<PhotoHavePhotoAlbum> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PhotoAlbum_id.eq(null));
                photoAlbum_HasPhotoQuery = queryBuilder.build();
            }
        }
        Query<PhotoHavePhotoAlbum> query = photoAlbum_HasPhotoQuery.forCurrentThread();
        query.setParameter(0, PhotoAlbum_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached. Columns come in the order T, T0 (photo), T1 (album), T2
        // (convention), and loadCurrentDeep relies on that order. The trailing space lets a WHERE
        // clause follow directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPhotoDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getPhotoAlbumDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM PHOTO_HAVE_PHOTO_ALBUM T");
            // Each LEFT JOIN keeps a link row even when its photo, album or convention id is NULL
            // or matches nothing, leaving that alias's columns NULL.
            builder.append(" LEFT JOIN PHOTO T0 ON T.\"PHOTO_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN PHOTO_ALBUM T1 ON T.\"PHOTO_ALBUM_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PhotoHavePhotoAlbum loadCurrentDeep(Cursor cursor, boolean lock) {
        PhotoHavePhotoAlbum entity = loadCurrent(cursor, 0, lock);
        // Offsets advance by each table's column count. With 4 link columns, the photo starts at
        // index 4, the album at 4 + 6 = 10 and the convention at 10 + 4 = 14. Reordering the joins
        // in getSelectDeep without changing these steps would read the wrong columns.
        int offset = getAllColumns().length;

        Photo Photo = loadCurrentOther(daoSession.getPhotoDao(), cursor, offset);
        entity.setPhoto(Photo);
        offset += daoSession.getPhotoDao().getAllColumns().length;

        PhotoAlbum PhotoAlbum = loadCurrentOther(daoSession.getPhotoAlbumDao(), cursor, offset);
        entity.setPhotoAlbum(PhotoAlbum);
        offset += daoSession.getPhotoAlbumDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public PhotoHavePhotoAlbum loadDeep(Long key) {
        // Requires a single-column primary key; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's key column, with key.toString() bound to its ?, so key 5
        // is sent as "5".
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
    public List<PhotoHavePhotoAlbum> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PhotoHavePhotoAlbum> list = new ArrayList<PhotoHavePhotoAlbum>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole cursor and sized for count rows, so
            // each row is loaded with lock false. The unlock is in finally so an exception cannot
            // leave the scope locked, and an empty cursor yields an empty list without locking.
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
    
    protected List<PhotoHavePhotoAlbum> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed whether loading succeeds or throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PhotoHavePhotoAlbum> queryDeep(String where, String... selectionArg) {
        // The where text is concatenated straight after the deep select, so it must include its
        // own keyword, for example "WHERE T.\"PHOTO_ALBUM_ID\" = ?", with selectionArg filling
        // each ? in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
