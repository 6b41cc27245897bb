/*
 * Maps Sponsor objects to and from the sponsors table for greenDAO's AbstractDao. The static
 * createTable and dropTable handle the schema, bindValues writes an entity's fields into insert or
 * update statements, and the readEntity overloads rebuild entities from cursor rows. All of them
 * share the column order _id, TITLE, LINK, SORT, PIC, SPONSOR_CATEGORY_ID, CONVENTION_ID, which
 * the Properties ordinals 0 to 6 record. The entity's long id is the key, and it is replaced by
 * SQLite's row id after an insert.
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
 * DAO for table "sponsors".
*/
public class SponsorDao extends AbstractDao<Sponsor, Long> {

    public static final String TABLENAME = "sponsors";

    /**
     * Properties of entity Sponsor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. The
         * ordinal must equal the column's offset in readEntity and its place in CREATE TABLE.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Link = new Property(2, String.class, "link", false, "LINK");
        public final static Property Sort = new Property(3, Long.class, "sort", false, "SORT");
        public final static Property Pic = new Property(4, String.class, "pic", false, "PIC");
        /**
         * The property name keeps the field's capital S, while the column is SPONSOR_CATEGORY_ID.
         */
        public final static Property SponsorCategory_id = new Property(5, Long.class, "SponsorCategory_id", false, "SPONSOR_CATEGORY_ID");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public SponsorDao(DaoConfig config) {
        super(config);
    }
    
    public SponsorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, the alias of SQLite's row id; every other column accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"sponsors\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"LINK\" TEXT," + // 2: link
                "\"SORT\" INTEGER," + // 3: sort
                "\"PIC\" TEXT," + // 4: pic
                "\"SPONSOR_CATEGORY_ID\" INTEGER," + // 5: SponsorCategory_id
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sponsors\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sponsor entity) {
        // All parameters become NULL here. Null fields below are never bound, so without this a
        // reused statement would carry over the previous sponsor's values.
        stmt.clearBindings();
        // Indexes start at 1. The id is always bound, so a sponsor left at id 0 is written with
        // _id 0 instead of a new row id, and a second such insert collides on the key.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
 
        Long sort = entity.getSort();
        if (sort != null) {
            // SORT, SPONSOR_CATEGORY_ID and CONVENTION_ID are bound as integers; title, link and
            // pic are bound as text.
            stmt.bindLong(4, sort);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
 
        Long SponsorCategory_id = entity.getSponsorCategory_id();
        if (SponsorCategory_id != null) {
            stmt.bindLong(6, SponsorCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    /**
     * Same binding for an Android SQLiteStatement; keep it identical to the DatabaseStatement
     * overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Sponsor entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
 
        Long sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(4, sort);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
 
        Long SponsorCategory_id = entity.getSponsorCategory_id();
        if (SponsorCategory_id != null) {
            stmt.bindLong(6, SponsorCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key column alone; it needs no null test because _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Sponsor readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin, so with offset 7 the id comes from
        // column 7 and CONVENTION_ID from column 13. isNull is tested first because getLong would
        // give 0 for a NULL column.
        Sponsor entity = new Sponsor( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // sort
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pic
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // SponsorCategory_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Sponsor entity, int offset) {
        // Overwrites every field of an existing Sponsor, at the same offsets as the constructing
        // overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSort(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSponsorCategory_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Sponsor entity, long rowId) {
        // Stores SQLite's assigned row id in the entity, which equals _id since _id aliases the
        // row id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Sponsor entity) {
        // Returns null only for a null entity; otherwise it returns the boxed id, even when that
        // id is 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Sponsor entity) {
        // Always throws, so no caller can use it to learn whether a sponsor has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows update operations for Sponsor.
        return true;
    }
    
}
