/*
 * Carries greenDAO entity data through schema rebuilds and into a second database. migrate and
 * dropAllSaveCustomEvents copy each chosen table into a _TEMP table holding only the columns that
 * both the entity and the old table have, drop and recreate all entity tables, then copy those
 * columns back and drop the _TEMP table; the temp copy is the only place the data survives the
 * drop, so this order is required. migrateToCipher instead reads every row of each table and
 * writes it into the other database as one multi-row INSERT built from SQL literals, then drops
 * the old tables and closes the new database. getColumns supplies the live column lists that all
 * these paths filter against.
 */
package net.caldetra.mea.util;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.DaoMaster;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class MigrationHelper
{
    private static MigrationHelper instance;

    private static final String TAG = "MigrationHelper";
    /**
     * Message of the exception that getTypeByClass throws for a property class it has no SQL type
     * for.
     */
    private static final String CONVERSION_CLASS_NOT_FOUND_EXCEPTION = "MIGRATION HELPER - CLASS DOESN'T MATCH WITH THE CURRENT PARAMETERS";


    public static MigrationHelper getInstance()
    {
        if (instance == null)
        {
            instance = new MigrationHelper();
        }

        return instance;
    }

    /**
     * @param migrationHelperDaoList      dao classes excluded from the migration
     */
    public void migrate(Database db, List<Class<? extends AbstractDao<?,?>>> migrationHelperDaoList)
    {
        // Every DAO class in the session takes part unless it is listed in migrationHelperDaoList.
        Collection<AbstractDao<?,?>> daoList = DatabaseController.getDaoSession().getAllDaos();
        List<Class<? extends AbstractDao<?,?>>> daoNewList = new ArrayList<>();

        for( Object abstractDao : daoList)
        {
            daoNewList.add((Class) abstractDao.getClass());
        }

        //excluded daos removed from the list
        for(int i = 0; i < migrationHelperDaoList.size(); i++)
        {
            // The contains check means a class that is listed twice is removed once, and the
            // second entry finds nothing to remove.
            if(daoNewList.contains(migrationHelperDaoList.get(i)))
            {
                Log.d(TAG, migrationHelperDaoList.get(i).getName() + " removed from daoList");
                daoNewList.remove(migrationHelperDaoList.get(i));
            }
        }

        // The temp copies must exist before the drop. Tables of excluded classes are not copied,
        // so they come back empty after the drop and create. dropAllTables is called with true so
        // it drops only tables that exist, and the _TEMP tables are not entity tables, so they
        // survive until restoreData.
        generateTempTables(db, daoNewList);
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        restoreData(db, daoNewList);
    }

    /**
     * @param db                oldDatabase
     * @param dbCipher          new Database
     * @param daos              dao classes excluded from the migration
     */
    public void migrateToCipher(Database db, Database dbCipher, List<Class<? extends AbstractDao<?,?>>> daos)
    {
        Log.e("MigrationHelper", "Migrate 2 Cipher" );

        // Same exclusion rule as migrate: excluded tables are created in dbCipher but receive no
        // rows.
        Collection<AbstractDao<?,?>> daoList = DatabaseController.getDaoSession().getAllDaos();
        List<Class<? extends AbstractDao<?,?>>> daoNewList = new ArrayList<>();

        for( Object abstractDao : daoList)
        {
            daoNewList.add((Class) abstractDao.getClass());
        }

        //excluded daos removed from the list
        for(int i = 0; i < daos.size(); i++)
        {
            if(daoNewList.contains(daos.get(i)))
            {
                Log.d(TAG, daos.get(i).getName() + " removed from daoList");
                daoNewList.remove(daos.get(i));
            }
        }

        // The target schema is rebuilt from scratch before any rows are copied into it.
        DaoMaster.dropAllTables(dbCipher, true);
        DaoMaster.createAllTables(dbCipher, false);

        for(int i=0; i<daoNewList.size(); i++)
        {
            // DaoConfig is built against the old database only to read the table name and the
            // entity properties.
            DaoConfig daoConfig = new DaoConfig(db, daoNewList.get(i));
            String tableName = daoConfig.tablename;

            ArrayList<String > dbInfo = new ArrayList<>();

            // Entity properties with no column in the old table are neither selected nor inserted,
            // so in dbCipher they take the new table's defaults.
            for (int ii = 0; ii < daoConfig.properties.length; ii++)
            {
                String columnName = daoConfig.properties[ii].columnName;

                if(getColumns(db, tableName).contains(columnName))
                {
                    dbInfo.add(columnName);
                }
            }


            Cursor cursor = db.rawQuery("SELECT " + TextUtils.join(",", dbInfo) + " FROM " + tableName, null);

            // Collects one VALUES list for the whole table; rows (1, 'a') and (2, NULL) become
            // VALUES (1, 'a'),(2, null).
            String insertValues = "VALUES ";

            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst())
            {

                do
                {
                    insertValues += "(";

                    // Blob columns are written as hex literals. Integer columns are read through
                    // getLong, so the full long range is kept.
                    for(int ii = 0; ii < cursor.getColumnCount(); ii++)
                    {
                        String value = null;

                        switch(cursor.getType(ii))
                        {
                            // value is a null String, so the concatenation appends the text null,
                            // which SQL reads as NULL.
                            case Cursor.FIELD_TYPE_NULL:
                                insertValues += value;
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                insertValues += cursor.getLong(ii);
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                // REAL values are written in Java's double text form, such as 1.5.
                                insertValues += cursor.getDouble(ii);
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                StringBuilder hex = new StringBuilder("X'");
                                for (byte b : cursor.getBlob(ii))
                                {
                                    hex.append(String.format("%02X", b));
                                }
                                insertValues += hex.append("'");
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                // sqlEscapeString wraps the text in single quotes and doubles
                                // every quote inside it, so it's becomes 'it''s'.
                                insertValues += DatabaseUtils.sqlEscapeString(cursor.getString(ii));
                                break;
                        }

                        // Adds a separator between the columns of a row but none after the last
                        // one.
                        if((ii+1) < cursor.getColumnCount())
                        {
                            insertValues += ", ";
                        }
                    }

                    insertValues += "),";
                } while (cursor.moveToNext());

                // Removes the comma left after the last row's closing parenthesis.
                insertValues = insertValues.substring(0, insertValues.length() - 1);
            }

            if (cursor != null)
            {
                cursor.close();
            }

            StringBuilder insertTableStatementBuilder = new StringBuilder();

            // A parenthesis appears only if at least one row was added; an empty table leaves just
            // VALUES, and no INSERT is run for it.
            if(insertValues.contains("("))
            {
                insertTableStatementBuilder.append("INSERT INTO ").append(tableName).append(" (");
                // The column list is the filtered list of columns shared by the entity and the
                // old table.
                insertTableStatementBuilder.append(TextUtils.join(",", dbInfo));
                insertTableStatementBuilder.append(") ");
                insertTableStatementBuilder.append(insertValues);
                insertTableStatementBuilder.append(";");


                // All rows of the table go into dbCipher in this single statement.
                dbCipher.execSQL(insertTableStatementBuilder.toString());
            }
        }

        // The old entity tables are dropped only after every table has been copied into dbCipher.
        DaoMaster.dropAllTables(db, true);


        //close cipherDB after copy data
        dbCipher.close();
    }

    /**
     * drop all tables, keeping the CustomEvent data
     * @param db        database
     */
    public void dropAllSaveCustomEvents(Database db)
    {
        // Only CustomEventDao is copied aside, so every other table comes back empty after the
        // drop and create.
        List<Class<? extends AbstractDao<?,?>>> daos = new ArrayList<>();
        daos.add(CustomEventDao.class);

        generateTempTables(db, daos);

        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);

        restoreData(db, daos);
    }

    /**
     * copies the tables of the given daos into _TEMP tables
     *
     * @param db                        database
     * @param daos                      dao's
     */
    private void generateTempTables(Database db, List<Class<? extends AbstractDao<?,?>>> daos)
    {
        for(int i=0; i<daos.size(); i++)
        {
            // With entity properties _id (Long), NAME (String) and AGE over an old table X holding
            // _id and NAME, this builds CREATE TABLE X_TEMP (_id INTEGER PRIMARY KEY,NAME TEXT);
            // and then INSERT INTO X_TEMP (_id,NAME) SELECT _id,NAME FROM X;.
            DaoConfig daoConfig = new DaoConfig(db, daos.get(i));
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            ArrayList<String > properties = new ArrayList<>();
            StringBuilder createTableStatement = new StringBuilder();

            createTableStatement.append("CREATE TABLE ").append(tempTableName).append(" (");

            String comma = "";

            for (int ii = 0; ii < daoConfig.properties.length; ii++)
            {
                String columnName = daoConfig.properties[ii].columnName;

                if(getColumns(db, tableName).contains(columnName))
                {
                    properties.add(columnName);

                    String type = null;

                    try
                    {
                        // For a class with no mapping the exception is swallowed and type stays
                        // null, which StringBuilder appends as the word null in the column
                        // definition.
                        type = getTypeByClass(daoConfig.properties[ii].type);
                    }
                    catch (Exception exception)
                    {
                    }

                    // comma is empty before the first matched column, so the list gets no leading
                    // separator.
                    createTableStatement.append(comma);
                    createTableStatement.append(columnName).append(" ").append(type);

                    if (daoConfig.properties[ii].primaryKey)
                    {
                        createTableStatement.append(" PRIMARY KEY");
                    }

                    comma = ",";
                }
            }

            // getColumns returns an empty list for a missing table, so a DAO whose old table is
            // absent or shares no columns is skipped, and no CREATE TABLE with an empty column
            // list is run.
            if (properties.isEmpty())
            {
                continue;
            }

            createTableStatement.append(");");

            db.execSQL(createTableStatement.toString());

            String insertTableStatement =
                    "INSERT INTO " + tempTableName + " (" + TextUtils.join(",", properties) + ") " +
                            "SELECT " + TextUtils.join(",", properties) + " FROM " + tableName + ";";

            db.execSQL(insertTableStatement);
        }
    }

    /**
     * copies the data back from the _TEMP tables and drops them
     *
     * @param db            database
     * @param daos          dao's
     */
    private void restoreData(Database db, List<Class<? extends AbstractDao<?,?>>> daos)
    {

        for(int i=0; i<daos.size(); i++) {
            DaoConfig daoConfig = new DaoConfig(db, daos.get(i));
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            ArrayList<String> properties = new ArrayList<>();

            for (int ii = 0; ii < daoConfig.properties.length; ii++) {
                String columnName = daoConfig.properties[ii].columnName;

                // Columns are read from the _TEMP table, so properties that only the new entity
                // has are left out and get the new table's defaults.
                if (getColumns(db, tempTableName).contains(columnName)) {
                    properties.add(columnName);
                }
            }

            // A missing _TEMP table yields no columns, so the DAO is skipped and there is nothing
            // to drop.
            if (properties.isEmpty()) {
                continue;
            }

            String insertTableStatement =
                    "INSERT INTO " + tableName + " (" + TextUtils.join(",", properties) + ") " +
                            "SELECT " + TextUtils.join(",", properties) + " FROM " + tempTableName + ";";

            StringBuilder dropTableStatement = new StringBuilder();

            dropTableStatement.append("DROP TABLE ").append(tempTableName);

            // The insert runs before the drop, so the temp copy is removed only after its rows are
            // back in the real table.
            db.execSQL(insertTableStatement);
            db.execSQL(dropTableStatement.toString());
        }
    }

    /**
     * Maps a property's Java class to the SQL type used for the temp table; Date maps to INTEGER,
     * and any class not listed, such as byte[], reaches the throw.
     */
    private String getTypeByClass(Class<?> type) throws Exception
    {
        if (type.equals(String.class))
        {
            return "TEXT";
        }
        if (type.equals(Long.class) ||  type.equals(Integer.class) || type.equals(long.class) || type.equals(Date.class) || type.equals(int.class))
        {
            return "INTEGER";
        }
        if (type.equals(Boolean.class) || type.equals(boolean.class))
        {
            return "BOOLEAN";
        }
        if (type.equals(Float.class) || type.equals(float.class))
        {
            return "FLOAT";
        }
        if (type.equals(Double.class) || type.equals(double.class))
        {
            return "DOUBLE";
        }

        throw new Exception(CONVERSION_CLASS_NOT_FOUND_EXCEPTION.concat(" - Class: ").concat(type.toString()));
    }

    private static List<String> getColumns(Database db, String tableName)
    {
        List<String> ar = new ArrayList<>();
        Cursor c = null;
        try
        {
            // LIMIT 1 keeps the query small, and the cursor's column names are available even when
            // the table has no rows.
            c = db.rawQuery("SELECT * FROM " + tableName + " limit 1", null);

            if (c != null)
            {
                ar = new ArrayList<>(Arrays.asList(c.getColumnNames()));
            }
        }
        catch (Exception e)
        {
            // A failing query, such as one on a table that does not exist, is logged under the
            // table name and gives an empty list instead of an exception.
            Log.e(tableName, e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return ar;
    }
}
