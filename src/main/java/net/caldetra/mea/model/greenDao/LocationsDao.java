/*
 * Translates Locations entities to and from the LOCATIONS table for greenDAO's AbstractDao, which
 * calls the bind hooks on inserts and updates and the read hooks when loading rows. A column's
 * position is fixed in four places that must change in step: the Properties ordinal, the
 * createTable order, the bind index (ordinal plus one) and the readEntity offset. Unlike
 * LeadQuestionOptionDao, it keeps no session and does not override attachEntity, so loaded
 * Locations carry no DAO context.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "LOCATIONS".
*/
public class LocationsDao extends AbstractDao<Locations, Long> {

    public static final String TABLENAME = "LOCATIONS";

    /**
     * Properties of entity Locations.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key on _id; every later ordinal equals the readEntity offset,
         * so NeedSync at ordinal 8, for example, is read at offset 8 and bound at index 9.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Popup = new Property(2, String.class, "popup", false, "POPUP");
        public final static Property Link_target = new Property(3, String.class, "link_target", false, "LINK_TARGET");
        public final static Property Region_id = new Property(4, String.class, "region_id", false, "REGION_ID");
        public final static Property Beacon_threshold = new Property(5, Double.class, "beacon_threshold", false, "BEACON_THRESHOLD");
        public final static Property Gamification_points = new Property(6, Integer.class, "gamification_points", false, "GAMIFICATION_POINTS");
        public final static Property Visited_ts = new Property(7, Long.class, "visited_ts", false, "VISITED_TS");
        /**
         * Declared Boolean but stored in an INTEGER column.
         */
        public final static Property NeedSync = new Property(8, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(9, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public LocationsDao(DaoConfig config) {
        super(config);
    }
    
    public LocationsDao(DaoConfig config, DaoSession daoSession) {
        // The session goes to the base class only; this class keeps no reference to it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "LOCATIONS", so an
        // existing table is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id is NOT NULL, matching the one primitive field; NEED_SYNC is kept as INTEGER and
        // holds 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATIONS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"POPUP\" TEXT," + // 2: popup
                "\"LINK_TARGET\" TEXT," + // 3: link_target
                "\"REGION_ID\" TEXT," + // 4: region_id
                "\"BEACON_THRESHOLD\" REAL," + // 5: beacon_threshold
                "\"GAMIFICATION_POINTS\" INTEGER," + // 6: gamification_points
                "\"VISITED_TS\" INTEGER," + // 7: visited_ts
                "\"NEED_SYNC\" INTEGER," + // 8: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 9: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Locations entity) {
        // Null fields are skipped rather than bound, so clearing first makes them NULL instead of
        // keeping a value from the previous entity on a reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String popup = entity.getPopup();
        if (popup != null) {
            stmt.bindString(3, popup);
        }
 
        String link_target = entity.getLink_target();
        if (link_target != null) {
            stmt.bindString(4, link_target);
        }
 
        String region_id = entity.getRegion_id();
        if (region_id != null) {
            stmt.bindString(5, region_id);
        }
 
        Double beacon_threshold = entity.getBeacon_threshold();
        if (beacon_threshold != null) {
            // The REAL column takes bindDouble; the Integer points below widen to long for
            // bindLong.
            stmt.bindDouble(6, beacon_threshold);
        }
 
        Integer gamification_points = entity.getGamification_points();
        if (gamification_points != null) {
            stmt.bindLong(7, gamification_points);
        }
 
        Long visited_ts = entity.getVisited_ts();
        if (visited_ts != null) {
            stmt.bindLong(8, visited_ts);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            // true binds 1 and false binds 0; null is left unbound, which after clearBindings
            // means NULL.
            stmt.bindLong(9, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Locations entity) {
        // Same bindings as the DatabaseStatement overload, for Android's statement type; the two
        // bodies must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String popup = entity.getPopup();
        if (popup != null) {
            stmt.bindString(3, popup);
        }
 
        String link_target = entity.getLink_target();
        if (link_target != null) {
            stmt.bindString(4, link_target);
        }
 
        String region_id = entity.getRegion_id();
        if (region_id != null) {
            stmt.bindString(5, region_id);
        }
 
        Double beacon_threshold = entity.getBeacon_threshold();
        if (beacon_threshold != null) {
            stmt.bindDouble(6, beacon_threshold);
        }
 
        Integer gamification_points = entity.getGamification_points();
        if (gamification_points != null) {
            stmt.bindLong(7, gamification_points);
        }
 
        Long visited_ts = entity.getVisited_ts();
        if (visited_ts != null) {
            stmt.bindLong(8, visited_ts);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(9, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Locations readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first; needSync is read as a short and
        // compared with 0, so a stored 1 gives true, 0 gives false and NULL gives null.
        Locations entity = new Locations( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // popup
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // link_target
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // region_id
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // beacon_threshold
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // gamification_points
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // visited_ts
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // needSync
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Locations entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructor-based
        // overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPopup(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLink_target(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRegion_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBeacon_threshold(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setGamification_points(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setVisited_ts(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setNeedSync(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setConvention_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Locations entity, long rowId) {
        // _id is INTEGER PRIMARY KEY and therefore the rowid, so the row id returned by the insert
        // is the stored key and is copied back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Locations entity) {
        // Returns the boxed id, or null for a null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Locations entity) {
        // Always throws, so hasKey cannot be used with Locations.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
