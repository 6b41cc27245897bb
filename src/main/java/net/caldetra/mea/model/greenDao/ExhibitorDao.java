/*
 * Maps Exhibitor objects to and from rows of the "exhibitors" SQLite table through greenDAO's
 * AbstractDao, which calls these hooks when it inserts, updates, loads or refreshes entities.
 * Properties gives each field an ordinal and a column name. That ordinal is also the column's
 * position in createTable, its bind index minus one in both bindValues overloads, and its cursor
 * offset in readEntity, so all four places must change together. Writes go through bindValues, and
 * reads go through readKey and the two readEntity forms. After an insert, updateKeyAfterInsert
 * copies the row id back into the object. The key is a primitive long held in a NOT NULL column.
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
 * DAO for table "exhibitors".
*/
public class ExhibitorDao extends AbstractDao<Exhibitor, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which build their SQL from
     * literals rather than from this constant.
     */
    public static final String TABLENAME = "exhibitors";

    /**
     * Properties of entity Exhibitor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; its type is primitive long, which matches the
         * NOT NULL _id column, so this key can never be null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Picturelink = new Property(3, String.class, "picturelink", false, "PICTURELINK");
        public final static Property Weblink = new Property(4, String.class, "weblink", false, "WEBLINK");
        public final static Property Goods = new Property(5, String.class, "goods", false, "GOODS");
        public final static Property Deeplink = new Property(6, String.class, "deeplink", false, "DEEPLINK");
        public final static Property Deeplink_label = new Property(7, String.class, "deeplink_label", false, "DEEPLINK_LABEL");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property Latitude = new Property(9, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(10, String.class, "longitude", false, "LONGITUDE");
        /**
         * Favorite and NeedSync are Boolean objects so they can hold null as well as true or
         * false; both are stored in INTEGER columns.
         */
        public final static Property Favorite = new Property(11, Boolean.class, "favorite", false, "FAVORITE");
        public final static Property NeedSync = new Property(12, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(13, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ExhibitorDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but also hands the owning DaoSession to AbstractDao.
     */
    public ExhibitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "exhibitors", so
        // running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id. Latitude and longitude are
        // stored as TEXT, so they are never parsed or checked as numbers here.
        db.execSQL("CREATE TABLE " + constraint + "\"exhibitors\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"PICTURELINK\" TEXT," + // 3: picturelink
                "\"WEBLINK\" TEXT," + // 4: weblink
                "\"GOODS\" TEXT," + // 5: goods
                "\"DEEPLINK\" TEXT," + // 6: deeplink
                "\"DEEPLINK_LABEL\" TEXT," + // 7: deeplink_label
                "\"ADDRESS\" TEXT," + // 8: address
                "\"LATITUDE\" TEXT," + // 9: latitude
                "\"LONGITUDE\" TEXT," + // 10: longitude
                "\"FAVORITE\" INTEGER," + // 11: favorite
                "\"NEED_SYNC\" INTEGER," + // 12: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 13: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent, so pass true when
        // the table may not have been created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"exhibitors\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Exhibitor entity) {
        // Clearing comes first because null fields below are skipped rather than bound. An unbound
        // parameter is NULL in SQLite, but a reused statement that was not cleared would keep the
        // previous entity's value in that slot.
        stmt.clearBindings();
        // The bind index is ordinal plus one, because SQLite parameters count from 1. The id is
        // always bound, so an insert uses the entity's own id and SQLite never picks one.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String picturelink = entity.getPicturelink();
        if (picturelink != null) {
            stmt.bindString(4, picturelink);
        }
 
        String weblink = entity.getWeblink();
        if (weblink != null) {
            stmt.bindString(5, weblink);
        }
 
        String goods = entity.getGoods();
        if (goods != null) {
            stmt.bindString(6, goods);
        }
 
        String deeplink = entity.getDeeplink();
        if (deeplink != null) {
            stmt.bindString(7, deeplink);
        }
 
        String deeplink_label = entity.getDeeplink_label();
        if (deeplink_label != null) {
            stmt.bindString(8, deeplink_label);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(10, latitude);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(11, longitude);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            // true binds 1 and false binds 0; null leaves parameter 12 unbound, so the column
            // keeps three states: 1, 0 and NULL.
            stmt.bindLong(12, favorite ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(13, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Exhibitor entity) {
        // Same column mapping as the DatabaseStatement overload, but for Android's
        // SQLiteStatement; any change to one must be copied to the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String picturelink = entity.getPicturelink();
        if (picturelink != null) {
            stmt.bindString(4, picturelink);
        }
 
        String weblink = entity.getWeblink();
        if (weblink != null) {
            stmt.bindString(5, weblink);
        }
 
        String goods = entity.getGoods();
        if (goods != null) {
            stmt.bindString(6, goods);
        }
 
        String deeplink = entity.getDeeplink();
        if (deeplink != null) {
            stmt.bindString(7, deeplink);
        }
 
        String deeplink_label = entity.getDeeplink_label();
        if (deeplink_label != null) {
            stmt.bindString(8, deeplink_label);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(10, latitude);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(11, longitude);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(12, favorite ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(13, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no isNull check because _id is NOT NULL. offset lets the entity's columns start
        // anywhere in a wider cursor: if they begin at column 5, the key is read from column 5.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Exhibitor readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which equals the ordinals. Each nullable column
        // is tested with isNull first, so a NULL becomes Java null rather than whatever the typed
        // getter returns for NULL. Booleans use getShort != 0, so 1 gives true, 0 gives false and
        // NULL stays null.
        Exhibitor entity = new Exhibitor( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picturelink
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // weblink
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // goods
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // deeplink
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // deeplink_label
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // latitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // longitude
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // favorite
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // needSync
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Exhibitor entity, int offset) {
        // Overwrites an existing Exhibitor in place from the row at offset, with the same columns
        // and null handling as the constructor form, so an instance already held elsewhere sees
        // the refreshed values.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicturelink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWeblink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGoods(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeeplink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeeplink_label(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLatitude(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLongitude(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFavorite(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setNeedSync(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setConvention_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Exhibitor entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the row id SQLite returns is the _id value. Because
        // bindValues always binds the id, inserting an Exhibitor with id 42 returns rowId 42 and
        // this setter writes the same value back.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Exhibitor entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Exhibitor entity) {
        // Always throws, whatever the entity, so code working with Exhibitor must not call hasKey
        // to tell stored objects from new ones.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that instances can be changed after creation, which the
        // setter-based readEntity and updateKeyAfterInsert rely on.
        return true;
    }
    
}
