/*
 * Maps Poi objects to and from the POI table. Properties gives each of the twelve columns an index
 * and a column name. The bindValues methods write entity fields into statement positions 1 to 12,
 * and the readEntity methods read them back from cursor offsets offset+0 to offset+11. Changing a
 * column means keeping all of these in the same order. The "deep" methods build one SELECT with a
 * LEFT JOIN to convention, so each row fills a Poi and its Convention at once. They use the
 * daoSession stored by the two-argument constructor, which attachEntity also hands to every
 * entity.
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
 * DAO for table "POI".
*/
public class PoiDao extends AbstractDao<Poi, Long> {

    public static final String TABLENAME = "POI";

    /**
     * Properties of entity Poi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index, which matches the cursor offset in readEntity
         * and is one less than the bind position in bindValues. The "_id" column is the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Position = new Property(1, Integer.class, "position", false, "POSITION");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Link = new Property(3, String.class, "link", false, "LINK");
        public final static Property Y = new Property(4, Integer.class, "y", false, "Y");
        public final static Property X = new Property(5, Integer.class, "x", false, "X");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Label = new Property(7, String.class, "label", false, "LABEL");
        public final static Property Reference = new Property(8, String.class, "reference", false, "REFERENCE");
        public final static Property Color = new Property(9, String.class, "color", false, "COLOR");
        /**
         * The field name keeps its mixed case while the column is POI_LAYER_ID.
         */
        public final static Property PoiLayer_id = new Property(10, Long.class, "PoiLayer_id", false, "POI_LAYER_ID");
        public final static Property Convention_id = new Property(11, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor. The deep queries and attachEntity use it, so a DAO
     * built with the one-argument constructor attaches entities with a null session.
     */
    private DaoSession daoSession;

    public PoiDao(DaoConfig config) {
        super(config);
    }
    
    public PoiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when POI already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY without NOT NULL, which SQLite treats as the rowid. An
        // insert with a null id therefore gets a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"POI\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"POSITION\" INTEGER," + // 1: position
                "\"NAME\" TEXT," + // 2: name
                "\"LINK\" TEXT," + // 3: link
                "\"Y\" INTEGER," + // 4: y
                "\"X\" INTEGER," + // 5: x
                "\"TYPE\" TEXT," + // 6: type
                "\"LABEL\" TEXT," + // 7: label
                "\"REFERENCE\" TEXT," + // 8: reference
                "\"COLOR\" TEXT," + // 9: color
                "\"POI_LAYER_ID\" INTEGER," + // 10: PoiLayer_id
                "\"CONVENTION_ID\" INTEGER);"); // 11: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POI\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Poi entity) {
        // Clears values left by a previous entity on a reused statement. A null field is then
        // simply left unbound, and SQLite binds NULL for that column.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound so SQLite assigns the rowid on insert; updateKeyAfterInsert then
        // stores it in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // bindLong widens the Integer, so position, y and x are stored as SQLite integers.
            stmt.bindLong(2, position);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(4, link);
        }
 
        Integer y = entity.getY();
        if (y != null) {
            stmt.bindLong(5, y);
        }
 
        Integer x = entity.getX();
        if (x != null) {
            stmt.bindLong(6, x);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        String reference = entity.getReference();
        if (reference != null) {
            stmt.bindString(9, reference);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(10, color);
        }
 
        Long PoiLayer_id = entity.getPoiLayer_id();
        if (PoiLayer_id != null) {
            stmt.bindLong(11, PoiLayer_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(12, convention_id);
        }
    }

    /**
     * Same mapping for the platform SQLiteStatement. It must keep the same positions as the
     * DatabaseStatement variant above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Poi entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(2, position);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(4, link);
        }
 
        Integer y = entity.getY();
        if (y != null) {
            stmt.bindLong(5, y);
        }
 
        Integer x = entity.getX();
        if (x != null) {
            stmt.bindLong(6, x);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        String reference = entity.getReference();
        if (reference != null) {
            stmt.bindString(9, reference);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(10, color);
        }
 
        Long PoiLayer_id = entity.getPoiLayer_id();
        if (PoiLayer_id != null) {
            stmt.bindLong(11, PoiLayer_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(12, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Poi entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs for getConvention and for delete, update and
        // refresh.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset+0, and a NULL column gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Poi readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset so the same code works when POI columns do not start
        // at index 0 of the cursor. Each isNull check keeps SQL NULL as a Java null instead of 0
        // or an empty value.
        Poi entity = new Poi( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // position
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // link
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // y
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // x
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // label
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // reference
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // color
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // PoiLayer_id
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Poi entity, int offset) {
        // Same column order as the constructor variant, but it overwrites the fields of an
        // existing instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setY(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setX(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLabel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReference(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setColor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPoiLayer_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setConvention_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Poi entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a Poi inserted with a null id
        // carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Poi entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Poi entity) {
        // True once an id has been set by hand or filled in after insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * SELECT prefix for the deep queries, built on first use and then reused.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Example of the result: SELECT with the POI columns prefixed "T", then the Convention
            // columns prefixed "T0", FROM POI T LEFT JOIN convention T0 ON
            // T."CONVENTION_ID"=T0."_id", followed by a space.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM POI T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append their WHERE text directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Poi loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the POI part of the row at offset 0. The Convention columns follow right after, so
        // their offset is the POI column count, twelve.
        Poi entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also sets the resolved key, so a later getConvention returns this object
        // without another load.
        entity.setConvention(convention);

        return entity;    
    }

    public Poi loadDeep(Long key) {
        // Deep loading by a single key requires the table to have exactly one primary key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a placeholder on T's primary key column, which is bound to
        // key.toString() below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row for the key throws IllegalStateException with
            // the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // One row is loaded, with locking done by loadCurrent itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Poi> loadAllDeepFromCursor(Cursor cursor) {
        // Sizes the list from the row count; an empty cursor returns an empty list without locking
        // anything.
        int count = cursor.getCount();
        List<Poi> list = new ArrayList<Poi>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope lock is held for the whole loop, so each row is loaded with lock
            // false. reserveRoom prepares the scope for count entries.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocked in finally so a failure on one row does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Poi> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether or not reading succeeds.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Poi> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the prefix, so it must carry its own keyword.
        // For example, queryDeep("WHERE T.\"CONVENTION_ID\"=?", "3") lists each Poi of Convention
        // 3 with that Convention filled in.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
