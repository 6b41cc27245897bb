/*
 * Moves WoiPost objects to and from the woiPosts table on top of greenDAO's AbstractDao, and adds
 * deep loading that fetches a post together with its root post, parent post, person, wall and
 * convention in one joined query. bindValues writes the fifteen columns in order and readEntity
 * reads them back by cursor offset, with the primitive id always present. Posts refer to other
 * rows of the same table through ROOT_ID and PARENT_ID, which is why the table is joined to itself
 * twice. getSelectDeep and loadCurrentDeep must list and read the joined column groups in the same
 * order, and both rely on the DaoSession from the two-argument constructor, which is also handed
 * to each attached post.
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
 * DAO for table "woiPosts".
*/
public class WoiPostDao extends AbstractDao<WoiPost, Long> {

    public static final String TABLENAME = "woiPosts";

    /**
     * Properties of entity WoiPost.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 14 are the cursor offsets in readEntity and, plus one, the bind indexes in
         * bindValues; the primitive long id is never null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        public final static Property ImageHeight = new Property(3, Double.class, "imageHeight", false, "IMAGE_HEIGHT");
        public final static Property ImageWidth = new Property(4, Double.class, "imageWidth", false, "IMAGE_WIDTH");
        public final static Property ImagePreview = new Property(5, String.class, "imagePreview", false, "IMAGE_PREVIEW");
        public final static Property Likes = new Property(6, Integer.class, "likes", false, "LIKES");
        public final static Property CommentsCount = new Property(7, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property UnixTs = new Property(8, Long.class, "unixTs", false, "UNIX_TS");
        public final static Property Likeable = new Property(9, Boolean.class, "likeable", false, "LIKEABLE");
        public final static Property RootId = new Property(10, Long.class, "rootId", false, "ROOT_ID");
        public final static Property ParentId = new Property(11, Long.class, "parentId", false, "PARENT_ID");
        /**
         * Stored as TEXT because the deep join matches it against the ID column of person rather
         * than a numeric _id.
         */
        public final static Property Person_id = new Property(12, String.class, "Person_id", false, "PERSON_ID");
        public final static Property WallOfIdea_id = new Property(13, Long.class, "WallOfIdea_id", false, "WALL_OF_IDEA_ID");
        public final static Property Convention_id = new Property(14, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; the deep methods call through it for all four
     * joined DAOs.
     */
    private DaoSession daoSession;

    public WoiPostDao(DaoConfig config) {
        super(config);
    }
    
    public WoiPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Image sizes go into REAL columns, while counts, the timestamp, the likeable flag and the
        // reference ids go into INTEGER; PERSON_ID is the one text reference.
        db.execSQL("CREATE TABLE " + constraint + "\"woiPosts\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"IMAGE\" TEXT," + // 2: image
                "\"IMAGE_HEIGHT\" REAL," + // 3: imageHeight
                "\"IMAGE_WIDTH\" REAL," + // 4: imageWidth
                "\"IMAGE_PREVIEW\" TEXT," + // 5: imagePreview
                "\"LIKES\" INTEGER," + // 6: likes
                "\"COMMENTS_COUNT\" INTEGER," + // 7: commentsCount
                "\"UNIX_TS\" INTEGER," + // 8: unixTs
                "\"LIKEABLE\" INTEGER," + // 9: likeable
                "\"ROOT_ID\" INTEGER," + // 10: rootId
                "\"PARENT_ID\" INTEGER," + // 11: parentId
                "\"PERSON_ID\" TEXT," + // 12: Person_id
                "\"WALL_OF_IDEA_ID\" INTEGER," + // 13: WallOfIdea_id
                "\"CONVENTION_ID\" INTEGER);"); // 14: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"woiPosts\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WoiPost entity) {
        // Clearing first turns each skipped null field into NULL instead of the previous post's
        // value on a reused statement.
        stmt.clearBindings();
        // The primitive id is always bound, so the post keeps its own key on insert.
        stmt.bindLong(1, entity.getId());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        Double imageHeight = entity.getImageHeight();
        if (imageHeight != null) {
            // Doubles are bound unchanged into the REAL columns and read back with getDouble.
            stmt.bindDouble(4, imageHeight);
        }
 
        Double imageWidth = entity.getImageWidth();
        if (imageWidth != null) {
            stmt.bindDouble(5, imageWidth);
        }
 
        String imagePreview = entity.getImagePreview();
        if (imagePreview != null) {
            stmt.bindString(6, imagePreview);
        }
 
        Integer likes = entity.getLikes();
        if (likes != null) {
            // The Integer counts are widened to long for binding and read back with getInt.
            stmt.bindLong(7, likes);
        }
 
        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(8, commentsCount);
        }
 
        Long unixTs = entity.getUnixTs();
        if (unixTs != null) {
            stmt.bindLong(9, unixTs);
        }
 
        Boolean likeable = entity.getLikeable();
        if (likeable != null) {
            // Stored as 1 or 0; readEntity treats any non-zero value as true.
            stmt.bindLong(10, likeable ? 1L: 0L);
        }
 
        Long rootId = entity.getRootId();
        if (rootId != null) {
            // ROOT_ID and PARENT_ID hold _id values of other rows in this same table, as the deep
            // join shows.
            stmt.bindLong(11, rootId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(12, parentId);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(13, Person_id);
        }
 
        Long WallOfIdea_id = entity.getWallOfIdea_id();
        if (WallOfIdea_id != null) {
            stmt.bindLong(14, WallOfIdea_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WoiPost entity) {
        stmt.clearBindings();
        // Same bindings for the plain Android SQLiteStatement; both overloads must change
        // together.
        stmt.bindLong(1, entity.getId());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        Double imageHeight = entity.getImageHeight();
        if (imageHeight != null) {
            stmt.bindDouble(4, imageHeight);
        }
 
        Double imageWidth = entity.getImageWidth();
        if (imageWidth != null) {
            stmt.bindDouble(5, imageWidth);
        }
 
        String imagePreview = entity.getImagePreview();
        if (imagePreview != null) {
            stmt.bindString(6, imagePreview);
        }
 
        Integer likes = entity.getLikes();
        if (likes != null) {
            stmt.bindLong(7, likes);
        }
 
        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(8, commentsCount);
        }
 
        Long unixTs = entity.getUnixTs();
        if (unixTs != null) {
            stmt.bindLong(9, unixTs);
        }
 
        Boolean likeable = entity.getLikeable();
        if (likeable != null) {
            stmt.bindLong(10, likeable ? 1L: 0L);
        }
 
        Long rootId = entity.getRootId();
        if (rootId != null) {
            stmt.bindLong(11, rootId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(12, parentId);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(13, Person_id);
        }
 
        Long WallOfIdea_id = entity.getWallOfIdea_id();
        if (WallOfIdea_id != null) {
            stmt.bindLong(14, WallOfIdea_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void attachEntity(WoiPost entity) {
        super.attachEntity(entity);
        // Runs after the base class's attach step and gives the post the session it uses for its
        // relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check: _id is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public WoiPost readEntity(Cursor cursor, int offset) {
        // offset lets the same code read a post embedded in a wider joined row; in a deep row, for
        // instance, the root post is read from offset 15 and the parent from offset 30.
        WoiPost entity = new WoiPost( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // imageHeight
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // imageWidth
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imagePreview
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // likes
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // commentsCount
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // unixTs
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // likeable
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // rootId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // parentId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // Person_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // WallOfIdea_id
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WoiPost entity, int offset) {
        // Refills an existing post in place with the same offsets and conversions as the
        // constructor form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageHeight(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setImageWidth(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setImagePreview(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLikes(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCommentsCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUnixTs(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLikeable(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setRootId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setParentId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPerson_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWallOfIdea_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setConvention_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WoiPost entity, long rowId) {
        // Copies SQLite's row id back; with _id as an INTEGER PRIMARY KEY it equals the id that
        // was bound.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WoiPost entity) {
        if(entity != null) {
            // A null post yields a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WoiPost entity) {
        // Every call throws, since a primitive id has no null state to mark an unsaved post.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Built once and reused; the order of the column groups, T for this post, T0 root, T1 parent,
     * T2 person, T3 wall and T4 convention, is the order loadCurrentDeep reads them, and the
     * trailing space lets a WHERE clause follow.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The post DAO appears twice because root and parent are both posts, each needing its
            // own alias.
            SqlUtils.appendColumns(builder, "T0", daoSession.getWoiPostDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getWoiPostDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getWallOfIdeaDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM woiPosts T");
            // LEFT JOINs keep a post whose ROOT_ID, PARENT_ID or other reference is NULL or
            // unmatched; the columns of that alias then come back all NULL.
            builder.append(" LEFT JOIN woiPosts T0 ON T.\"ROOT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN woiPosts T1 ON T.\"PARENT_ID\"=T1.\"_id\"");
            // The person join uses the person table's ID column, not _id, and compares it with the
            // text PERSON_ID.
            builder.append(" LEFT JOIN person T2 ON T.\"PERSON_ID\"=T2.\"ID\"");
            builder.append(" LEFT JOIN WALL_OF_IDEA T3 ON T.\"WALL_OF_IDEA_ID\"=T3.\"_id\"");
            builder.append(" LEFT JOIN convention T4 ON T.\"CONVENTION_ID\"=T4.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected WoiPost loadCurrentDeep(Cursor cursor, boolean lock) {
        // Offsets for a deep row: this post fills 0 to 14, the root starts at 15, the parent at
        // 30, the person at 45, the wall at 45 plus the person's column count P, and the
        // convention at 53 plus P since a wall has 8 columns.
        WoiPost entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // The root is read by the session's WoiPostDao from the group starting at offset 15.
        WoiPost root = loadCurrentOther(daoSession.getWoiPostDao(), cursor, offset);
        entity.setRoot(root);
        // Each step advances by exactly the column count of the DAO that just read, so reordering
        // a join in getSelectDeep without the matching change here shifts every later group.
        offset += daoSession.getWoiPostDao().getAllColumns().length;

        WoiPost parent = loadCurrentOther(daoSession.getWoiPostDao(), cursor, offset);
        entity.setParent(parent);
        offset += daoSession.getWoiPostDao().getAllColumns().length;

        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        entity.setPerson(person);
        // The person group's size is taken from its DAO, so the later offsets follow any change to
        // the person columns.
        offset += daoSession.getPersonDao().getAllColumns().length;

        WallOfIdea wallOfIdea = loadCurrentOther(daoSession.getWallOfIdeaDao(), cursor, offset);
        entity.setWallOfIdea(wallOfIdea);
        offset += daoSession.getWallOfIdeaDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public WoiPost loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without a query.
        if (key == null) {
            return null;
        }

        // Adds an equality test on T's primary key with a placeholder and binds the key as its
        // decimal string, e.g. 42 as "42".
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null; more than one row throws IllegalStateException naming the count.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Unlike the list loader below, which holds the scope lock itself around its loop, the
            // single row here is loaded with lock true.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed on every path, including the early return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<WoiPost> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list and tells the identity scope how much room to reserve.
        int count = cursor.getCount();
        List<WoiPost> list = new ArrayList<WoiPost>(count);
        
        if (cursor.moveToFirst()) {
            // One lock covers the whole loop, so each row loads with lock false; the finally block
            // unlocks even when a row throws, and an empty cursor skips locking and returns an
            // empty list.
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
        // The cursor stays open; loadDeepAllAndCloseCursor closes it.
        return list;
    }
    
    protected List<WoiPost> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closing in finally frees the cursor even when a row fails to load.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<WoiPost> queryDeep(String where, String... selectionArg) {
        // where follows the trailing space of the deep SELECT, so it brings its own keyword and
        // uses aliases T to T4, e.g. WHERE T."WALL_OF_IDEA_ID"=? ORDER BY T."UNIX_TS" DESC with
        // one argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
