/*
 * Maps EventsHaveWalls objects to the EVENTS_HAVE_WALLS table for greenDAO's AbstractDao. The
 * column order id, name, position, event, wall, convention is shared by Properties, the CREATE
 * TABLE text, the 1-based bind indexes and the 0-based cursor offsets. Unlike the votings DAO, it
 * attaches no session to entities and offers no joined loads. Its id may be null, so the database
 * can assign the key on insert and this DAO copies it back.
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
 * DAO for table "EVENTS_HAVE_WALLS".
*/
public class EventsHaveWallsDao extends AbstractDao<EventsHaveWalls, Long> {

    public static final String TABLENAME = "EVENTS_HAVE_WALLS";

    /**
     * Properties of entity EventsHaveWalls.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset used in readEntity. Id is the primary-key property
         * stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");
        public final static Property Event_id = new Property(3, long.class, "Event_id", false, "EVENT_ID");
        public final static Property WallOfIdea_id = new Property(4, long.class, "WallOfIdea_id", false, "WALL_OF_IDEA_ID");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public EventsHaveWallsDao(DaoConfig config) {
        super(config);
    }
    
    public EventsHaveWallsDao(DaoConfig config, DaoSession daoSession) {
        // The session only reaches the superclass; this class never hands it to entities.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without NOT NULL, so an insert that binds no id lets SQLite
        // choose the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENTS_HAVE_WALLS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"POSITION\" INTEGER," + // 2: position
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 3: Event_id
                "\"WALL_OF_IDEA_ID\" INTEGER NOT NULL ," + // 4: WallOfIdea_id
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENTS_HAVE_WALLS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveWalls entity) {
        // Statements may be reused, so bindings are cleared first. A null id or field then binds
        // NULL rather than a leftover value, and a NULL id is what lets SQLite assign the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
        // The primitive foreign keys are always bound and have no null case.
        stmt.bindLong(4, entity.getEvent_id());
        stmt.bindLong(5, entity.getWallOfIdea_id());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveWalls entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement type. The
        // two bodies must stay in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
        stmt.bindLong(4, entity.getEvent_id());
        stmt.bindLong(5, entity.getWallOfIdea_id());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the votings DAO, the key can be NULL here, so it is checked before reading.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EventsHaveWalls readEntity(Cursor cursor, int offset) {
        // Boxed fields keep NULL columns as null. The two primitive foreign keys at offsets 3 and
        // 4 are read directly.
        EventsHaveWalls entity = new EventsHaveWalls( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
            cursor.getLong(offset + 3), // Event_id
            cursor.getLong(offset + 4), // WallOfIdea_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EventsHaveWalls entity, int offset) {
        // Overwrites every field of an existing entity with the same offsets as the constructor
        // form, including resetting nullable fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setEvent_id(cursor.getLong(offset + 3));
        entity.setWallOfIdea_id(cursor.getLong(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EventsHaveWalls entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity. For example, an entity inserted
        // with a null id gets 12 if 12 was the new rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EventsHaveWalls entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventsHaveWalls entity) {
        // False until an id is set or an insert stores one. Unlike the votings DAO, this can be
        // asked because the key is boxed.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
