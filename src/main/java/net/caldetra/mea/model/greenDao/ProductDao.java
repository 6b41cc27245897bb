/*
 * Maps Product entities to and from the PRODUCT table for greenDAO. createTable and dropTable
 * manage the schema. The two bindValues overloads write an entity into a prepared statement, and
 * the two readEntity overloads rebuild one from a cursor row. attachEntity hands the session to
 * each entity so its relation and active-entity calls work. The deep methods build a single SELECT
 * that LEFT JOINs the convention table, read product and Convention from the same row, and store
 * the Convention on the product so getConvention needs no further query.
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
 * DAO for table "PRODUCT".
*/
public class ProductDao extends AbstractDao<Product, Long> {

    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position: bindValues binds it at index plus one, and
         * readEntity reads it at offset plus that index, so these nine entries, the CREATE TABLE
         * columns and both methods must stay in one order.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Teaser = new Property(2, String.class, "teaser", false, "TEASER");
        public final static Property Thumbnail = new Property(3, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
        public final static Property DetailPageId = new Property(5, Long.class, "detailPageId", false, "DETAIL_PAGE_ID");
        public final static Property ProductRegionID = new Property(6, Long.class, "productRegionID", false, "PRODUCT_REGION_ID");
        public final static Property Distance = new Property(7, Float.class, "distance", false, "DISTANCE");
        public final static Property Convention_id = new Property(8, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity then passes null on,
     * leaving entities detached, and the deep queries fail on it.
     */
    private DaoSession daoSession;

    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TEASER\" TEXT," + // 2: teaser
                "\"THUMBNAIL\" TEXT," + // 3: thumbnail
                "\"SORT\" INTEGER," + // 4: sort
                "\"DETAIL_PAGE_ID\" INTEGER," + // 5: detailPageId
                "\"PRODUCT_REGION_ID\" INTEGER," + // 6: productRegionID
                "\"DISTANCE\" REAL," + // 7: distance
                "\"CONVENTION_ID\" INTEGER);"); // 8: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRODUCT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Product entity) {
        // A statement can be reused across entities, so old bindings are cleared first; a null
        // field is then simply skipped and its parameter binds as NULL.
        stmt.clearBindings();
        // Parameter indexes are one-based, so column 0 in Properties is parameter 1.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(3, teaser);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            // The Integer is widened to long, since the statement binds integers only as long.
            stmt.bindLong(5, sort);
        }
 
        Long detailPageId = entity.getDetailPageId();
        if (detailPageId != null) {
            stmt.bindLong(6, detailPageId);
        }
 
        Long productRegionID = entity.getProductRegionID();
        if (productRegionID != null) {
            stmt.bindLong(7, productRegionID);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            // The Float is widened to double for a REAL column; readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(8, distance);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(9, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Product entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android statement; both must
        // change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(3, teaser);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
 
        Long detailPageId = entity.getDetailPageId();
        if (detailPageId != null) {
            stmt.bindLong(6, detailPageId);
        }
 
        Long productRegionID = entity.getProductRegionID();
        if (productRegionID != null) {
            stmt.bindLong(7, productRegionID);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(8, distance);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(9, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Product entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so every entity the DAO hands out carries this session and
        // can resolve getConvention.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, at the caller's offset.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // offset lets one cursor row hold several entities side by side; the deep query reads the
        // product at 0 and the Convention right after it. Each nullable column is tested with
        // isNull first, because getInt or getLong on NULL would yield 0 rather than null.
        Product entity = new Product( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teaser
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnail
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sort
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // detailPageId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // productRegionID
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // distance
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Fills an existing instance in place, which refresh relies on, rather than creating a new
        // one.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeaser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDetailPageId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setProductRegionID(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDistance(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setConvention_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Product entity, long rowId) {
        // Copies the database row id into the primitive key, so an entity inserted with id 0
        // carries its real id afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Product entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Product entity) {
        // The key is a primitive long and always present, so there is no sense in which it could
        // be missing; callers get an exception instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Built once on first use and reused, since the column lists do not change.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Needs daoSession, so a DAO built without one throws here with a
            // NullPointerException.
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM PRODUCT T");
            // LEFT JOIN keeps products whose CONVENTION_ID is NULL or has no match; their
            // convention columns come back NULL. The trailing space lets callers append a WHERE
            // clause directly.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Product loadCurrentDeep(Cursor cursor, boolean lock) {
        Product entity = loadCurrent(cursor, 0, lock);
        // Product has nine columns (indexes 0 to 8), so the joined Convention columns start at
        // index 9.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also sets convention_id and the resolved key, so getConvention returns
        // this object without querying.
        entity.setConvention(convention);

        return entity;    
    }

    public Product loadDeep(Long key) {
        // The WHERE clause below binds one key value, so a composite primary key is rejected
        // first.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string bind argument and compared against the _id column of T.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means no such product; more than one row for a primary key is reported as an
            // error with the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Single load, so lock is true and loadCurrent takes the identity-scope lock itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Product> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Product> list = new ArrayList<Product>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count rows,
            // instead of being locked per row.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock is false because the scope lock is already held here.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor gives an empty list, not null.
        return list;
    }
    
    protected List<Product> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Closes the cursor even when reading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Product> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT, so it must start with a keyword such
        // as WHERE and use T and T0 as table aliases; selectionArg fills its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
