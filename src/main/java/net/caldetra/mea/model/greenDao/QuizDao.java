/*
 * Maps Quiz objects to rows of the "quiz" table for greenDAO. Properties gives each field an
 * ordinal and a column name, createTable and dropTable manage the schema, the two bindValues
 * overloads write an entity into a prepared statement, and readKey and the readEntity methods turn
 * a cursor row back into a Quiz. All of them share one column order: ordinal n is bound at
 * statement index n+1 and read at cursor column offset+n. The id is a primitive long, so it is
 * always written and read without a null check, while every other column may hold NULL.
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
 * DAO for table "quiz".
*/
public class QuizDao extends AbstractDao<Quiz, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out, so changing this constant
     * alone would not rename the table.
     */
    public static final String TABLENAME = "quiz";

    /**
     * Properties of entity Quiz.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 13 must match the column order in createTable and the indexes used in
         * bindValues and readEntity. Id uses long.class, so the key can never be null in this
         * entity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Desciption = new Property(2, String.class, "desciption", false, "DESCIPTION");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public final static Property Timer = new Property(4, Integer.class, "timer", false, "TIMER");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property Visibility = new Property(6, Integer.class, "visibility", false, "VISIBILITY");
        public final static Property QuestionCounter = new Property(7, Integer.class, "questionCounter", false, "QUESTION_COUNTER");
        public final static Property QuestionGamificationPoints = new Property(8, Integer.class, "questionGamificationPoints", false, "QUESTION_GAMIFICATION_POINTS");
        public final static Property Starttime = new Property(9, Integer.class, "starttime", false, "STARTTIME");
        public final static Property Endtime = new Property(10, Integer.class, "endtime", false, "ENDTIME");
        public final static Property Userdata = new Property(11, String.class, "userdata", false, "USERDATA");
        /**
         * Declared Boolean but stored in an INTEGER column as 1 or 0 (see bindValues).
         */
        public final static Property Finished = new Property(12, Boolean.class, "finished", false, "FINISHED");
        public final static Property Convention_id = new Property(13, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public QuizDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; nothing in this class resolves relations, so no
     * copy of it is kept here.
     */
    public QuizDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "quiz" (...), so
        // running it against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY NOT NULL, matching the primitive long id. The columns appear
        // in ordinal order 0 to 13, which readEntity relies on because it reads by position.
        db.execSQL("CREATE TABLE " + constraint + "\"quiz\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCIPTION\" TEXT," + // 2: desciption
                "\"POSITION\" INTEGER," + // 3: position
                "\"TIMER\" INTEGER," + // 4: timer
                "\"IMAGE\" TEXT," + // 5: image
                "\"VISIBILITY\" INTEGER," + // 6: visibility
                "\"QUESTION_COUNTER\" INTEGER," + // 7: questionCounter
                "\"QUESTION_GAMIFICATION_POINTS\" INTEGER," + // 8: questionGamificationPoints
                "\"STARTTIME\" INTEGER," + // 9: starttime
                "\"ENDTIME\" INTEGER," + // 10: endtime
                "\"USERDATA\" TEXT," + // 11: userdata
                "\"FINISHED\" INTEGER," + // 12: finished
                "\"CONVENTION_ID\" INTEGER);"); // 13: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true, the drop is
        // skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"quiz\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through the greenDAO Database wrapper. The
     * SQLiteStatement overload below does the same for a raw Android statement, so both must
     * change together. Statement indexes are 1-based, one above the Property ordinal: desciption
     * has ordinal 2 and is bound at index 3.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Quiz entity) {
        // Clearing first matters because the statement is reused. A null field skips its bind, so
        // without this step the column would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
        // The primitive id is always bound, so a Quiz whose id is 0 is written with key 0 rather
        // than letting SQLite choose one.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desciption = entity.getDesciption();
        if (desciption != null) {
            stmt.bindString(3, desciption);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }
 
        Integer timer = entity.getTimer();
        if (timer != null) {
            stmt.bindLong(5, timer);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        Integer visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindLong(7, visibility);
        }
 
        Integer questionCounter = entity.getQuestionCounter();
        if (questionCounter != null) {
            stmt.bindLong(8, questionCounter);
        }
 
        Integer questionGamificationPoints = entity.getQuestionGamificationPoints();
        if (questionGamificationPoints != null) {
            stmt.bindLong(9, questionGamificationPoints);
        }
 
        Integer starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindLong(10, starttime);
        }
 
        Integer endtime = entity.getEndtime();
        if (endtime != null) {
            stmt.bindLong(11, endtime);
        }
 
        String userdata = entity.getUserdata();
        if (userdata != null) {
            stmt.bindString(12, userdata);
        }
 
        Boolean finished = entity.getFinished();
        if (finished != null) {
            // Stored as 1 or 0. A null Boolean leaves the column NULL, a third state that
            // readEntity turns back into null.
            stmt.bindLong(13, finished ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    /**
     * Same binding as the overload above, for android.database.sqlite.SQLiteStatement;
     * convention_id at index 14 is the last of the 14 parameters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Quiz entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desciption = entity.getDesciption();
        if (desciption != null) {
            stmt.bindString(3, desciption);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }
 
        Integer timer = entity.getTimer();
        if (timer != null) {
            stmt.bindLong(5, timer);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        Integer visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindLong(7, visibility);
        }
 
        Integer questionCounter = entity.getQuestionCounter();
        if (questionCounter != null) {
            stmt.bindLong(8, questionCounter);
        }
 
        Integer questionGamificationPoints = entity.getQuestionGamificationPoints();
        if (questionGamificationPoints != null) {
            stmt.bindLong(9, questionGamificationPoints);
        }
 
        Integer starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindLong(10, starttime);
        }
 
        Integer endtime = entity.getEndtime();
        if (endtime != null) {
            stmt.bindLong(11, endtime);
        }
 
        String userdata = entity.getUserdata();
        if (userdata != null) {
            stmt.bindString(12, userdata);
        }
 
        Boolean finished = entity.getFinished();
        if (finished != null) {
            stmt.bindLong(13, finished ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    /**
     * Reads the key without an isNull check, so a NULL _id would come back as 0. The NOT NULL
     * constraint in createTable keeps such rows out of the table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Quiz from the 14 columns starting at offset, so the same code works when the
     * quiz columns follow other columns in a joined row; with offset 5, name is read from column
     * 6.
     */
    @Override
    public Quiz readEntity(Cursor cursor, int offset) {
        Quiz entity = new Quiz( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desciption
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // timer
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // visibility
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // questionCounter
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // questionGamificationPoints
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // starttime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // endtime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userdata
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // finished
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // convention_id
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing Quiz in place, using the same column layout. A field
     * is set to null wherever the cursor holds NULL, so no earlier value is left behind.
     */
    @Override
    public void readEntity(Cursor cursor, Quiz entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesciption(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTimer(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVisibility(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setQuestionCounter(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setQuestionGamificationPoints(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setStarttime(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setEndtime(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUserdata(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getShort(...) != 0 reads any non-zero stored value as true, not only 1.
        entity.setFinished(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setConvention_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /**
     * Receives the row id SQLite used for the insert. Copying it into the entity keeps the object
     * and its row in step, and the same value is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Quiz entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Null-safe: a null entity gives a null key instead of an exception.
     */
    @Override
    public Long getKey(Quiz entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Every call throws, so this DAO cannot be asked whether a Quiz has a key; with a primitive
     * long id there is no null state to test.
     */
    @Override
    public boolean hasKey(Quiz entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
