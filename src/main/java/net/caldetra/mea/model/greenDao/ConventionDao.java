/*
 * Maps Convention objects to and from the convention SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues fills insert and update statements, and
 * readKey and readEntity rebuild objects from cursor rows. attachEntity hands each object the
 * session it needs for its lazy lists and for its own delete, update and refresh. The Properties
 * ordinal equals the CREATE TABLE position and the cursor offset, and the bind index is that
 * ordinal plus one. Unlike the nullable-key tables, the id here is a primitive long and is always
 * written.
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
 * DAO for table "convention".
*/
public class ConventionDao extends AbstractDao<Convention, Long> {

    public static final String TABLENAME = "convention";

    /**
     * Properties of entity Convention.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * long.class rather than Long.class: the key can never be null, which is why bindValues
         * binds it unconditionally and hasKey is unsupported.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Start = new Property(2, String.class, "start", false, "START");
        public final static Property End = new Property(3, String.class, "end", false, "END");
        public final static Property City = new Property(4, String.class, "city", false, "CITY");
        public final static Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public final static Property Feature_image = new Property(6, String.class, "feature_image", false, "FEATURE_IMAGE");
        public final static Property Timezone = new Property(7, String.class, "timezone", false, "TIMEZONE");
        public final static Property Visibile = new Property(8, String.class, "visibile", false, "VISIBILE");
        public final static Property Is_global = new Property(9, String.class, "is_global", false, "IS_GLOBAL");
        public final static Property Is_community = new Property(10, String.class, "is_community", false, "IS_COMMUNITY");
        /**
         * Ordinal 11 gives bind index 12 in bindValues and cursor position offset + 11 in
         * readEntity. Adding a column means keeping these, createTable and the Convention
         * constructor in step.
         */
        public final static Property UserGroup_id = new Property(11, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
    }

    /**
     * Kept only to hand to entities in attachEntity; it stays null when the DAO is built with the
     * single-argument constructor, so loaded Convention objects stay detached.
     */
    private DaoSession daoSession;

    public ConventionDao(DaoConfig config) {
        super(config);
    }
    
    public ConventionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY NOT NULL and so serves as the SQLite row id; every other
        // column accepts NULL, which the readers turn back into null.
        db.execSQL("CREATE TABLE " + constraint + "\"convention\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"START\" TEXT," + // 2: start
                "\"END\" TEXT," + // 3: end
                "\"CITY\" TEXT," + // 4: city
                "\"COUNTRY\" TEXT," + // 5: country
                "\"FEATURE_IMAGE\" TEXT," + // 6: feature_image
                "\"TIMEZONE\" TEXT," + // 7: timezone
                "\"VISIBILE\" TEXT," + // 8: visibile
                "\"IS_GLOBAL\" TEXT," + // 9: is_global
                "\"IS_COMMUNITY\" TEXT," + // 10: is_community
                "\"USER_GROUP_ID\" INTEGER);"); // 11: UserGroup_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"convention\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Convention entity) {
        // Statements are reused, so old bindings must be cleared; otherwise a null field would
        // keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // The primitive id is bound even when it is 0, so an insert stores the object's own id
        // value rather than letting SQLite choose one.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(3, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(4, end);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(5, city);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        String feature_image = entity.getFeature_image();
        if (feature_image != null) {
            stmt.bindString(7, feature_image);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(8, timezone);
        }
 
        String visibile = entity.getVisibile();
        if (visibile != null) {
            stmt.bindString(9, visibile);
        }
 
        String is_global = entity.getIs_global();
        if (is_global != null) {
            stmt.bindString(10, is_global);
        }
 
        String is_community = entity.getIs_community();
        if (is_community != null) {
            stmt.bindString(11, is_community);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(12, UserGroup_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Convention entity) {
        // Mirrors the DatabaseStatement overload above; both must bind the same indexes so either
        // statement type writes the same row.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(3, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(4, end);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(5, city);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        String feature_image = entity.getFeature_image();
        if (feature_image != null) {
            stmt.bindString(7, feature_image);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(8, timezone);
        }
 
        String visibile = entity.getVisibile();
        if (visibile != null) {
            stmt.bindString(9, visibile);
        }
 
        String is_global = entity.getIs_global();
        if (is_global != null) {
            stmt.bindString(10, is_global);
        }
 
        String is_community = entity.getIs_community();
        if (is_community != null) {
            stmt.bindString(11, is_community);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(12, UserGroup_id);
        }
    }

    @Override
    protected final void attachEntity(Convention entity) {
        // After the base hook runs, the session is passed on. Convention can then resolve
        // getBlockList and getPersonListConfigurationList, and its delete, update and refresh do
        // not throw the detached DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed: the key column is NOT NULL, so the value at offset + 0 is read
        // directly as a long.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Convention readEntity(Cursor cursor, int offset) {
        // Argument k comes from cursor position offset + k; for example, timezone is argument 7,
        // read at offset + 7. Nullable columns are tested with isNull first so that NULL maps to
        // null.
        Convention entity = new Convention( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // start
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // end
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // city
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // country
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // feature_image
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // timezone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // visibile
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // is_global
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // is_community
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // UserGroup_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Convention entity, int offset) {
        // Reloads an object already held in memory, field by field, in the same order as the
        // constructor form above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountry(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFeature_image(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimezone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVisibile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_global(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIs_community(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserGroup_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Convention entity, long rowId) {
        // Writes back the inserted row's id; because bindValues bound the id explicitly, this
        // equals the id that was bound.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Convention entity) {
        // Returns the primitive id boxed, so any non-null Convention yields a non-null key; only a
        // null entity gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Convention entity) {
        // A primitive id is always present, so asking whether one is set has no meaning here, and
        // the method throws instead of answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
