/*
 * Maps BeaconRegion entities to the BEACON_REGION table through greenDAO and can also load each
 * region together with its convention row in one joined query. The inherited base class calls
 * bindValues to write the seven columns and readEntity to rebuild objects from cursor rows.
 * attachEntity then hands each loaded entity the session so it can resolve relations itself. The
 * deep methods build one cached SELECT that joins the convention table, then split each result row
 * at the end of this entity's columns.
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
 * DAO for table "BEACON_REGION".
*/
public class BeaconRegionDao extends AbstractDao<BeaconRegion, Long> {

    public static final String TABLENAME = "BEACON_REGION";

    /**
     * Properties of entity BeaconRegion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's 0-based position in the CREATE TABLE statement and in the
         * cursor offsets used by readEntity, so a column can only be added or reordered by
         * changing all three places together.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Major = new Property(3, Integer.class, "major", false, "MAJOR");
        public final static Property Minor = new Property(4, Integer.class, "minor", false, "MINOR");
        public final static Property Trackable = new Property(5, Boolean.class, "trackable", false, "TRACKABLE");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used. getSelectDeep, loadCurrentDeep and
     * attachEntity read it, so deep loads need the constructor that takes a session.
     */
    private DaoSession daoSession;

    public BeaconRegionDao(DaoConfig config) {
        super(config);
    }
    
    public BeaconRegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing. Without that flag, SQLite raises an
        // error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BEACON_REGION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"UUID\" TEXT," + // 2: uuid
                "\"MAJOR\" INTEGER," + // 3: major
                "\"MINOR\" INTEGER," + // 4: minor
                "\"TRACKABLE\" INTEGER," + // 5: trackable
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEACON_REGION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BeaconRegion entity) {
        // Null fields below are skipped rather than bound, so clearing first makes them NULL and
        // keeps values from an earlier use of the same statement from leaking into this row.
        stmt.clearBindings();
        // Bind indexes are 1-based, one above each Property ordinal: id is ordinal 0 at index 1,
        // and convention_id is ordinal 6 at index 7.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
 
        Integer major = entity.getMajor();
        if (major != null) {
            stmt.bindLong(4, major);
        }
 
        Integer minor = entity.getMinor();
        if (minor != null) {
            stmt.bindLong(5, minor);
        }
 
        Boolean trackable = entity.getTrackable();
        if (trackable != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0. readEntity turns
            // any non-zero value back into true.
            stmt.bindLong(6, trackable ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    /**
     * Repeats the DatabaseStatement version for the Android SQLiteStatement type, so any change to
     * the column binding must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BeaconRegion entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
 
        Integer major = entity.getMajor();
        if (major != null) {
            stmt.bindLong(4, major);
        }
 
        Integer minor = entity.getMinor();
        if (minor != null) {
            stmt.bindLong(5, minor);
        }
 
        Boolean trackable = entity.getTrackable();
        if (trackable != null) {
            stmt.bindLong(6, trackable ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void attachEntity(BeaconRegion entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs for lazy relation loading and for its own delete,
        // update and refresh calls.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public BeaconRegion readEntity(Cursor cursor, int offset) {
        // The offset lets this DAO read its columns from the middle of a wider joined row. Each
        // nullable column is checked with isNull first, so SQL NULL stays null and does not become
        // 0 or false.
        BeaconRegion entity = new BeaconRegion( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // major
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // minor
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // trackable
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BeaconRegion entity, int offset) {
        // Overwrites the fields of an existing instance in place rather than creating a new one.
        // Both readEntity versions must list the columns in the same order.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMajor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMinor(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTrackable(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BeaconRegion entity, long rowId) {
        // "_id" is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so the
        // rowid returned by the insert is the stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BeaconRegion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BeaconRegion entity) {
        // Every call throws, since the id is a primitive long and always holds some value.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    /**
     * Builds the SQL once and caches it: first this table's columns under alias T, then the
     * convention columns under T0. The trailing space lets a clause be appended straight after it.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM BEACON_REGION T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected BeaconRegion loadCurrentDeep(Cursor cursor, boolean lock) {
        BeaconRegion entity = loadCurrent(cursor, 0, lock);
        // Convention columns start right after this entity's seven columns, so for BeaconRegion
        // they begin at cursor index 7.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public BeaconRegion loadDeep(Long key) {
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
                // If more than one row matches the key, an IllegalStateException is thrown. The
                // finally block still closes the cursor.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<BeaconRegion> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<BeaconRegion> list = new ArrayList<BeaconRegion>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and room is reserved for count
            // rows. That is why each row is then loaded with lock set to false.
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
    
    protected List<BeaconRegion> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<BeaconRegion> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the cached SELECT, so the caller must include
        // the WHERE keyword itself, with ? placeholders filled from selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
