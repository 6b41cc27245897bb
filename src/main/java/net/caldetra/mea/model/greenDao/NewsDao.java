/*
 * Maps News entities to and from the SQLite table "news" for greenDAO, and adds "deep" loading
 * that also fills each entity's Convention through a LEFT JOIN. Writes go through bindValues,
 * which puts the 14 fields into statement parameters 1 to 14. Reads go through readEntity, which
 * takes them back from cursor columns offset+0 to offset+13, so the property ordinals, the CREATE
 * TABLE column order and both mappings must stay in the same order. The deep queries share one
 * SELECT that getSelectDeep builds lazily. They need the DaoSession from the two-argument
 * constructor, since they reach ConventionDao through it.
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
 * DAO for table "news".
*/
public class NewsDao extends AbstractDao<News, Long> {

    /**
     * The same lower-case name is also written literally in createTable, dropTable and the deep
     * SELECT, so a rename must change all of them.
     */
    public static final String TABLENAME = "news";

    /**
     * Properties of entity News.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its 0-based column position, Java type, field name, whether it is
         * the primary key, and column name; Id is a primitive long key stored in "_id".
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Teaser = new Property(2, String.class, "teaser", false, "TEASER");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        /**
         * Boolean properties are kept in INTEGER columns as 1 or 0 and may be null.
         */
        public final static Property IsRead = new Property(4, Boolean.class, "isRead", false, "IS_READ");
        public final static Property IsSticky = new Property(5, Boolean.class, "isSticky", false, "IS_STICKY");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        public final static Property PhotoTitle = new Property(7, String.class, "photoTitle", false, "PHOTO_TITLE");
        public final static Property PhotoPath = new Property(8, String.class, "photoPath", false, "PHOTO_PATH");
        public final static Property ThumbnailPath = new Property(9, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Source = new Property(10, String.class, "source", false, "SOURCE");
        public final static Property NeedSync = new Property(11, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Unix_ts = new Property(12, Long.class, "unix_ts", false, "UNIX_TS");
        /**
         * This is the column the deep SELECT joins on to convention."_id".
         */
        public final static Property Convention_id = new Property(13, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it, and the deep methods call getConventionDao on it.
     */
    private DaoSession daoSession;

    public NewsDao(DaoConfig config) {
        super(config);
    }
    
    public NewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "news" and does
        // nothing when the table is already there; with false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order is the cursor order readEntity relies on: _id is column 0 and
        // CONVENTION_ID is column 13.
        db.execSQL("CREATE TABLE " + constraint + "\"news\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TEASER\" TEXT," + // 2: teaser
                "\"TEXT\" TEXT," + // 3: text
                "\"IS_READ\" INTEGER," + // 4: isRead
                "\"IS_STICKY\" INTEGER," + // 5: isSticky
                "\"AUTHOR\" TEXT," + // 6: author
                "\"PHOTO_TITLE\" TEXT," + // 7: photoTitle
                "\"PHOTO_PATH\" TEXT," + // 8: photoPath
                "\"THUMBNAIL_PATH\" TEXT," + // 9: thumbnailPath
                "\"SOURCE\" TEXT," + // 10: source
                "\"NEED_SYNC\" INTEGER," + // 11: needSync
                "\"UNIX_TS\" INTEGER," + // 12: unix_ts
                "\"CONVENTION_ID\" INTEGER);"); // 13: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"news\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, News entity) {
        // Clearing first makes every parameter skipped below for a null field go in as NULL, not
        // as a value left from an earlier use of the same statement.
        stmt.clearBindings();
        // Parameters are 1-based while ordinals are 0-based, so each field binds at its ordinal
        // plus one, e.g. title (ordinal 1) at parameter 2; the id is bound with no null check.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(3, teaser);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        // True becomes 1 and false 0; a null Boolean stays unbound and is stored as NULL, which
        // readEntity turns back into null rather than false.
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(5, isRead ? 1L: 0L);
        }
 
        Boolean isSticky = entity.getIsSticky();
        if (isSticky != null) {
            stmt.bindLong(6, isSticky ? 1L: 0L);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
 
        String photoTitle = entity.getPhotoTitle();
        if (photoTitle != null) {
            stmt.bindString(8, photoTitle);
        }
 
        String photoPath = entity.getPhotoPath();
        if (photoPath != null) {
            stmt.bindString(9, photoPath);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(10, thumbnailPath);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(11, source);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(12, needSync ? 1L: 0L);
        }
 
        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(13, unix_ts);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, News entity) {
        // Same mapping as the DatabaseStatement overload, for the platform SQLiteStatement; a
        // column change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(3, teaser);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(5, isRead ? 1L: 0L);
        }
 
        Boolean isSticky = entity.getIsSticky();
        if (isSticky != null) {
            stmt.bindLong(6, isSticky ? 1L: 0L);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
 
        String photoTitle = entity.getPhotoTitle();
        if (photoTitle != null) {
            stmt.bindString(8, photoTitle);
        }
 
        String photoPath = entity.getPhotoPath();
        if (photoPath != null) {
            stmt.bindString(9, photoPath);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(10, thumbnailPath);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(11, source);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(12, needSync ? 1L: 0L);
        }
 
        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(13, unix_ts);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    protected final void attachEntity(News entity) {
        // The base attach runs first, then the entity receives this DAO's session, which is null
        // if the DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check, because _id is NOT NULL and column offset+0 always holds the key.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public News readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row: 0 for a plain query, and the
        // owning entity's column count in a join. Nullable columns are checked with isNull first
        // because the typed getters cannot return null. A stored boolean is read as a short and
        // any nonzero value counts as true.
        News entity = new News( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teaser
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isRead
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isSticky
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // author
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photoTitle
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photoPath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbnailPath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // source
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // needSync
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // unix_ts
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, News entity, int offset) {
        // Overwrites every field of an existing instance from the row, in the same column order as
        // the constructor call above, so the reloaded object keeps its identity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeaser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsRead(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsSticky(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhotoTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhotoPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumbnailPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSource(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNeedSync(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setUnix_ts(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setConvention_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(News entity, long rowId) {
        // The row id SQLite returns becomes the entity's id. Since _id is INTEGER PRIMARY KEY it
        // is the rowid, so an insert that bound id 42 returns rowId 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(News entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(News entity) {
        // The key is a primitive long with no unset state, so whether an entity has a key cannot
        // be told; every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Cached text of the joined SELECT, built on first use and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Lists all news columns under alias T and then all convention columns under alias T0,
            // so a joined row holds the news columns first and the convention ones after them.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM news T");
            // LEFT JOIN keeps news rows whose CONVENTION_ID is null or matches no convention;
            // their T0 columns come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected News loadCurrentDeep(Cursor cursor, boolean lock) {
        // The news part is read from column 0; lock is passed on to loadCurrent and decides
        // whether it takes the identity-scope lock itself.
        News entity = loadCurrent(cursor, 0, lock);
        // The convention columns start right after the news ones: with 14 news columns, at column
        // 14.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public News loadDeep(Long key) {
        // Deep loading by key needs exactly one primary-key column; a null key returns null before
        // any query runs.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // This gives the deep SELECT followed by WHERE T."_id"=?, and the key is bound in its
        // string form, e.g. 7 as "7".
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means no such id and gives null. If the first row is not also the last, more
            // than one row matched, and the method throws with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not run inside an already locked identity
            // scope.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the throw above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<News> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count up front; an empty cursor skips the locking and
        // yields an empty list.
        int count = cursor.getCount();
        List<News> list = new ArrayList<News>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and given room for count
            // entries, so each row loads with lock false; the finally block unlocks it even if a
            // row fails.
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
    
    protected List<News> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Closes the cursor whether or not loading succeeds, so callers must not use it
            // afterwards.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<News> queryDeep(String where, String... selectionArg) {
        // where is appended as-is after the join, so it must be a full clause using the T and T0
        // aliases. For example, "WHERE T.\"CONVENTION_ID\"=?" with argument "3" returns the news
        // of convention 3 with that convention filled in.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
