/*
 * Maps ExhibitorHaveDocument objects to and from the EXHIBITOR_HAVE_DOCUMENT table, where each row
 * pairs an exhibitor id with a document id under a convention id. The key is a nullable Long, so
 * an object can be inserted without an id. SQLite then assigns a row id, updateKeyAfterInsert
 * writes it back, and hasKey tells saved objects from unsaved ones. Each ordinal in Properties
 * must match the column order in createTable, the bind index minus one, and the cursor offset in
 * both readEntity forms.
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
 * DAO for table "EXHIBITOR_HAVE_DOCUMENT".
*/
public class ExhibitorHaveDocumentDao extends AbstractDao<ExhibitorHaveDocument, Long> {

    /**
     * Must equal the quoted name used in createTable and dropTable, which do not read this
     * constant.
     */
    public static final String TABLENAME = "EXHIBITOR_HAVE_DOCUMENT";

    /**
     * Properties of entity ExhibitorHaveDocument.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 here are the column positions assumed by bindValues and readEntity; a
         * new column needs the next ordinal in all of them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Exhibitor_id = new Property(1, Long.class, "Exhibitor_id", false, "EXHIBITOR_ID");
        public final static Property Document_id = new Property(2, Long.class, "Document_id", false, "DOCUMENT_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ExhibitorHaveDocumentDao(DaoConfig config) {
        super(config);
    }
    
    public ExhibitorHaveDocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL, so binding no id lets SQLite assign the next row id. There are no
        // foreign key clauses, so the three id columns are not checked against any other table.
        db.execSQL("CREATE TABLE " + constraint + "\"EXHIBITOR_HAVE_DOCUMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXHIBITOR_ID\" INTEGER," + // 1: Exhibitor_id
                "\"DOCUMENT_ID\" INTEGER," + // 2: Document_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXHIBITOR_HAVE_DOCUMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExhibitorHaveDocument entity) {
        // Cleared first so each skipped null field is NULL rather than a value left over from an
        // earlier entity on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound. SQLite treats it as NULL, and for an INTEGER
        // PRIMARY KEY it replaces that with a new row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long Document_id = entity.getDocument_id();
        if (Document_id != null) {
            stmt.bindLong(3, Document_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExhibitorHaveDocument entity) {
        // Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement; keep both
        // in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long Document_id = entity.getDocument_id();
        if (Document_id != null) {
            stmt.bindLong(3, Document_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, so the result can be null here, unlike the exhibitors
        // table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ExhibitorHaveDocument readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order (id, Exhibitor_id, Document_id, convention_id),
        // which matches ordinals 0 to 3, and any NULL column becomes null.
        ExhibitorHaveDocument entity = new ExhibitorHaveDocument( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Exhibitor_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // Document_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ExhibitorHaveDocument entity, int offset) {
        // Refreshes an existing object in place with the same column order and null handling as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExhibitor_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDocument_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ExhibitorHaveDocument entity, long rowId) {
        // If an object with a null id is inserted and SQLite assigns row 7, id becomes 7, so a
        // later update or delete targets that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ExhibitorHaveDocument entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExhibitorHaveDocument entity) {
        // A null id means the object is not yet stored. Unlike getKey, this dereferences the
        // entity, so the argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao write keys and refreshed values into existing objects through the
        // setters used above.
        return true;
    }
    
}
