/*
 * Maps Person objects to and from the person table through greenDAO's AbstractDao, keyed by the
 * caller-supplied String ID rather than a generated row id. createTable and dropTable manage the
 * twenty-column schema. The two bindValues overloads copy fields into statement parameters 1 to
 * 20, and readKey and both readEntity methods copy cursor columns offset to offset+19 back out.
 * Boolean fields travel as INTEGER 1 or 0, and null fields as SQL NULL. Because the caller chooses
 * the key, updateKeyAfterInsert ignores the SQLite row id and hasKey is not supported.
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
 * DAO for table "person".
*/
public class PersonDao extends AbstractDao<Person, String> {

    /**
     * Lower-case table name, matching the quoted name in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "person";

    /**
     * Properties of entity Person.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Key property: the Java name and the column name are both ID, its type is String, and it
         * sits at ordinal 0, bind index 1 and cursor offset+0.
         */
        public final static Property ID = new Property(0, String.class, "ID", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Firstname = new Property(2, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(3, String.class, "lastname", false, "LASTNAME");
        /**
         * Column names turn the camelCase property name into upper snake case, for example
         * comperatorFirstname becomes COMPERATOR_FIRSTNAME.
         */
        public final static Property ComperatorFirstname = new Property(4, String.class, "comperatorFirstname", false, "COMPERATOR_FIRSTNAME");
        public final static Property ComperatorLastname = new Property(5, String.class, "comperatorLastname", false, "COMPERATOR_LASTNAME");
        public final static Property FotoPath = new Property(6, String.class, "fotoPath", false, "FOTO_PATH");
        public final static Property ThumbnailPath = new Property(7, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
        public final static Property Company = new Property(9, String.class, "company", false, "COMPANY");
        public final static Property Position = new Property(10, String.class, "position", false, "POSITION");
        /**
         * DESC is also an SQL keyword; the CREATE statement quotes every column name, so the
         * column is created under this name.
         */
        public final static Property Desc = new Property(11, String.class, "desc", false, "DESC");
        public final static Property City = new Property(12, String.class, "city", false, "CITY");
        public final static Property Deleted = new Property(13, String.class, "deleted", false, "DELETED");
        /**
         * Declared as Boolean here but created as an INTEGER column; bindValues writes 1 or 0 and
         * readEntity turns any nonzero value back into true.
         */
        public final static Property Favorite = new Property(14, Boolean.class, "favorite", false, "FAVORITE");
        public final static Property NeedSync = new Property(15, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property PersonUnixTS = new Property(16, Long.class, "personUnixTS", false, "PERSON_UNIX_TS");
        public final static Property SetupCompleteUnixTS = new Property(17, Long.class, "setupCompleteUnixTS", false, "SETUP_COMPLETE_UNIX_TS");
        public final static Property Xing = new Property(18, String.class, "xing", false, "XING");
        public final static Property LinkedIn = new Property(19, String.class, "linkedIn", false, "LINKED_IN");
    }

    public PersonDao(DaoConfig config) {
        super(config);
    }
    
    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which leaves an
        // existing person table and its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so the database refuses a row without an ID and a plain
        // insert of an ID that is already present; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"person\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: ID
                "\"TITLE\" TEXT," + // 1: title
                "\"FIRSTNAME\" TEXT," + // 2: firstname
                "\"LASTNAME\" TEXT," + // 3: lastname
                "\"COMPERATOR_FIRSTNAME\" TEXT," + // 4: comperatorFirstname
                "\"COMPERATOR_LASTNAME\" TEXT," + // 5: comperatorLastname
                "\"FOTO_PATH\" TEXT," + // 6: fotoPath
                "\"THUMBNAIL_PATH\" TEXT," + // 7: thumbnailPath
                "\"EMAIL\" TEXT," + // 8: email
                "\"COMPANY\" TEXT," + // 9: company
                "\"POSITION\" TEXT," + // 10: position
                "\"DESC\" TEXT," + // 11: desc
                "\"CITY\" TEXT," + // 12: city
                "\"DELETED\" TEXT," + // 13: deleted
                "\"FAVORITE\" INTEGER," + // 14: favorite
                "\"NEED_SYNC\" INTEGER," + // 15: needSync
                "\"PERSON_UNIX_TS\" INTEGER," + // 16: personUnixTS
                "\"SETUP_COMPLETE_UNIX_TS\" INTEGER," + // 17: setupCompleteUnixTS
                "\"XING\" TEXT," + // 18: xing
                "\"LINKED_IN\" TEXT);"); // 19: linkedIn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail with an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"person\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Person entity) {
        // Clearing is needed because null fields below are skipped rather than bound; without it,
        // a value from the previously bound Person could carry over into this row.
        stmt.clearBindings();
        // Unlike every other field, ID is bound with no null check, so the entity must have its ID
        // set before it is inserted or updated.
        stmt.bindString(1, entity.getID());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(3, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(4, lastname);
        }
 
        String comperatorFirstname = entity.getComperatorFirstname();
        if (comperatorFirstname != null) {
            stmt.bindString(5, comperatorFirstname);
        }
 
        String comperatorLastname = entity.getComperatorLastname();
        if (comperatorLastname != null) {
            stmt.bindString(6, comperatorLastname);
        }
 
        String fotoPath = entity.getFotoPath();
        if (fotoPath != null) {
            stmt.bindString(7, fotoPath);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(8, thumbnailPath);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(10, company);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(11, position);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(12, desc);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(13, city);
        }
 
        String deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindString(14, deleted);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            // Booleans are bound as numbers, true as 1 and false as 0, to fit the INTEGER column;
            // null leaves parameter 15 unbound.
            stmt.bindLong(15, favorite ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(16, needSync ? 1L: 0L);
        }
 
        Long personUnixTS = entity.getPersonUnixTS();
        // A null value leaves parameter 17 as NULL rather than 0; a present value is bound
        // unchanged.
        if (personUnixTS != null) {
            stmt.bindLong(17, personUnixTS);
        }
 
        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(18, setupCompleteUnixTS);
        }
 
        String xing = entity.getXing();
        if (xing != null) {
            stmt.bindString(19, xing);
        }
 
        String linkedIn = entity.getLinkedIn();
        if (linkedIn != null) {
            stmt.bindString(20, linkedIn);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, applied to a plain Android SQLiteStatement;
     * the two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Person entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getID());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(3, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(4, lastname);
        }
 
        String comperatorFirstname = entity.getComperatorFirstname();
        if (comperatorFirstname != null) {
            stmt.bindString(5, comperatorFirstname);
        }
 
        String comperatorLastname = entity.getComperatorLastname();
        if (comperatorLastname != null) {
            stmt.bindString(6, comperatorLastname);
        }
 
        String fotoPath = entity.getFotoPath();
        if (fotoPath != null) {
            stmt.bindString(7, fotoPath);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(8, thumbnailPath);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(10, company);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(11, position);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(12, desc);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(13, city);
        }
 
        String deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindString(14, deleted);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(15, favorite ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(16, needSync ? 1L: 0L);
        }
 
        Long personUnixTS = entity.getPersonUnixTS();
        if (personUnixTS != null) {
            stmt.bindLong(17, personUnixTS);
        }
 
        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(18, setupCompleteUnixTS);
        }
 
        String xing = entity.getXing();
        if (xing != null) {
            stmt.bindString(19, xing);
        }
 
        String linkedIn = entity.getLinkedIn();
        if (linkedIn != null) {
            stmt.bindString(20, linkedIn);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads ID with no isNull check because the NOT NULL constraint on that column means it
        // always holds a value.
        return cursor.getString(offset + 0);
    }    

    @Override
    public Person readEntity(Cursor cursor, int offset) {
        // Builds a Person through the twenty-argument constructor from columns offset+0 to
        // offset+19 in order; with offset 0, ID comes from column 0 and linkedIn from column 19.
        // The Boolean columns are read with getShort and compared with 0, so a stored 1 gives
        // true, 0 gives false and NULL gives null.
        Person entity = new Person( //
            cursor.getString(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comperatorFirstname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // comperatorLastname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fotoPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnailPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // email
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // company
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // position
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // desc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // city
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // deleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // favorite
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // needSync
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // personUnixTS
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // setupCompleteUnixTS
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // xing
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // linkedIn
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Person entity, int offset) {
        // Refills an existing Person in place; every field is overwritten, and a NULL column sets
        // its field to null rather than keeping the old value.
        entity.setID(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComperatorFirstname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setComperatorLastname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFotoPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnailPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCompany(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPosition(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDesc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCity(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeleted(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Any nonzero stored value, not only 1, reads back as true.
        entity.setFavorite(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setNeedSync(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setPersonUnixTS(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setSetupCompleteUnixTS(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setXing(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLinkedIn(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Person entity, long rowId) {
        // The key is the caller-chosen string ID, so the SQLite row id is ignored and the ID
        // already on the entity is returned unchanged.
        return entity.getID();
    }
    
    @Override
    public String getKey(Person entity) {
        // Returns null for a null entity rather than failing.
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Person entity) {
        // Always throws UnsupportedOperationException; with a caller-supplied String key there is
        // no generated key whose presence this method could report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
