/*
 * Keeps two process-wide greenDAO sessions, one for the main database and one for the market
 * database, and syncs JSON data into a DAO's table. Sessions are built lazily by the getters or
 * eagerly by the constructor, and the renew methods replace them outright. Each sync method turns
 * JSON into entities through a caller-supplied factory, looks up the stored row with the same id,
 * and queues the entity for insert or update. Stored ids that Utils.getDifferencesListLong reports
 * for the convention are then deleted with raw SQL. The queued inserts and updates are written
 * last, in two transactions, and their ids are reported in a DatabaseResult.
 */
package net.caldetra.mea.controll;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.interfaces.Id;
import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController {

    private static final String TAG = "Database";

    /**
     * Main-database master and session, shared by every instance and created on demand; they are
     * public, so other code can read or replace them directly.
     */
    public static DaoMaster mDaoMaster;
    public static DaoSession mDaoSession;

    /**
     * Market-database master and session, handled the same way as the main pair but opened from
     * AppSettings.marketDb.
     */
    public static net.caldetra.mea.model.marketDao.DaoMaster marketDbMaster;
    public static net.caldetra.mea.model.marketDao.DaoSession marketDbSession;


    protected GlobalPreferences mGlobalPreferences;



    /**
     * Turns one JSON object into an entity. Every call in a run gets the same id list, and the
     * sync methods later pass that list to Utils.getDifferencesListLong with the stored ids. A
     * JSONException thrown here aborts the run before anything is deleted or written.
     */
    public interface ObjectInsert<T> {
        T insert(List<Long> idList, JSONObject obj) throws JSONException;
    }

    /**
     * Returns true when the incoming and stored entities match, so nothing is queued; false queues
     * the incoming entity for update. Inside this class the name means this interface, not
     * java.lang.Comparable.
     */
    public interface Comparable<T> {
        boolean equals(T newValue, T currentValue);
    }

    /**
     * Gets the incoming and stored entity and decides for itself what to append to updateList;
     * only what it appends is written and reported as updated.
     */
    public interface Updater<T> {
        void update(T newValue, T currentValue, List<T> updateList);
    }

    /**
     * Opens the market session first, then the main one. Sessions that already exist are reused,
     * so every instance shares the same static sessions.
     */
    public DatabaseController() {
        mGlobalPreferences = GlobalPreferences.getInstance();
        initMarketDb();
        initDaoSession();
    }

    /**
     * Each field is null-checked on its own, so an existing master is reused to make a missing
     * session. IdentityScopeType.None means greenDAO caches no entities, so every load reads the
     * database.
     */
    public static void initDaoSession() {
        if (mDaoMaster == null) {
            mDaoMaster = new DaoMaster(AppSettings.db);
        }
        if (mDaoSession == null) {
            mDaoSession = mDaoMaster.newSession(IdentityScopeType.None);
        }
    }
    public static void initMarketDb() {
        if (marketDbMaster == null) {
            marketDbMaster = new net.caldetra.mea.model.marketDao.DaoMaster(AppSettings.marketDb);
        }
        if (marketDbSession == null) {
            marketDbSession = marketDbMaster.newSession(IdentityScopeType.None);
        }
    }

    /**
     * Opens the market session on first use; later calls return the same object until
     * renewMarketSession replaces it.
     */
    public static net.caldetra.mea.model.marketDao.DaoSession getMarketDbSession() {
        if (marketDbSession == null) {
            initMarketDb();
        }

        return marketDbSession;
    }

    /**
     * Opens the main session on first use; later calls return the same object until renewSession
     * replaces it.
     */
    public static DaoSession getDaoSession() {
        if (mDaoSession == null) {
            initDaoSession();
        }

        return mDaoSession;
    }

    /**
     * Unlike initMarketDb, always builds a new master and session from the current
     * AppSettings.marketDb; references taken earlier still point to the old session.
     */
    public static void renewMarketSession() {
        marketDbMaster = new net.caldetra.mea.model.marketDao.DaoMaster(AppSettings.marketDb);
        marketDbSession = marketDbMaster.newSession(IdentityScopeType.None);
    }

    /**
     * Always rebuilds the main master and session from the current AppSettings.db, whether or not
     * they already exist.
     */
    public static void renewSession() {
        mDaoMaster = new DaoMaster(AppSettings.db);
        mDaoSession = mDaoMaster.newSession(IdentityScopeType.None);
    }

    /**
     * Syncs a single JSON object into dao's table. The entity the factory builds is inserted if no
     * row has its id, or queued for update when comparator reports a difference. Example: if the
     * entity has id 7 and dao.load(7) returns null, 7 is inserted and listed as new; if it returns
     * a row the comparator calls different, 7 is updated and listed as updated. Deletion of
     * candidate ids needs the table to have a convention column.
     */
    protected <T extends Id> DatabaseResult insertJSONObject(JSONObject dataObject, AbstractDao<T, Long> dao, ObjectInsert<T> insertFactory, Comparable<T> comparator, Long conventionId) {
        long beforeInsert = System.currentTimeMillis();
        DatabaseResult result = new DatabaseResult();
        // Counted before loadAll and later used as the loop bound over dbEntries.
        long dbCount = dao.count();
        try {

            List<T> dbEntries = dao.loadAll();
            List<Long> currentDbIds = new ArrayList<>();


            boolean conventionSet = false;
            // With a null conventionId no query runs, and the ids of all loaded rows are used
            // instead.
            if (conventionId != null) {
                Property[] dprop = dao.getProperties();
                for (Property p : dprop) {
                    // Either spelling, compared ignoring case, marks the convention column. The
                    // property's column name is then used in the query.
                    if (p.name.equalsIgnoreCase("convention_id") || p.name.equalsIgnoreCase("conventionid")) {
                        // Only the convention value is bound as a parameter; the table and column
                        // names come from greenDAO's metadata.
                        String query = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + p.columnName + "=?";
                        Cursor c = null;
                        try {
                            c = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId)});

                            if (c.moveToFirst()) {

                                do {
                                    currentDbIds.add(c.getLong(0));
                                } while (c.moveToNext());
                            }
                        } catch (Exception ex) {
                            // A failed id query flags the result but does not stop the sync; it
                            // goes on with whatever ids were read.
                            result.errorOccurred();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                        conventionSet = true;
                    } else {
                        conventionSet = false;
                    }
                }
            }
            if (!conventionSet) {
                // Entities without a convention: use all stored ids
                for (int i = 0; i < dbCount; i++) {
                    currentDbIds.add(dbEntries.get(i).getId());
                }
            }

            List<T> insertList = new ArrayList<>();
            List<T> updateList = new ArrayList<>();


            List<Long> receivedIds = new ArrayList<>();

            // The list given to the factory here starts with 0, while the array methods start it
            // empty.
            receivedIds.add(0L);
            T newEntry = insertFactory.insert(receivedIds, dataObject);
            // Goes to the database because the session keeps no identity scope; null means no row
            // has this id yet.
            T currentValue = dao.load(newEntry.getId());

            if (currentValue == null) {
                ///Insert new Value
                insertList.add(newEntry);
            } else {

                ///Compare current Value with current Dbvalue and update if necessary
                if (!comparator.equals(newEntry, currentValue)) {
                    updateList.add(newEntry);
                }
            }

            List<Long> duplicateList = new ArrayList<>();

            // Each id returned for the stored and received lists is a deletion candidate, checked
            // again against the convention below.
            duplicateList.addAll(Utils.getDifferencesListLong(currentDbIds, receivedIds, ""));

            String conventionName = "";
            // Looked up apart from conventionSet; if the table has no convention column the name
            // stays empty and no candidate is deleted.
            Property[] dprop = dao.getProperties();

            for (Property p : dprop) {
                if (p.name.equalsIgnoreCase("convention_id") || p.name.equalsIgnoreCase("conventionid")) {
                    conventionName = p.columnName;
                }
            }

            long deletedCount = 0;
            for (Long duplicateId : duplicateList) {
                if (!conventionName.isEmpty()) {


                    // Re-selects the candidate only within conventionId, so a row stored under
                    // another convention is never deleted here.
                    String query = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + conventionName + "=? AND " + dao.getPkProperty().columnName + "=?";
                    Cursor c = null;
                    try {
                        c = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId), duplicateId.toString()});
                        if (c.moveToFirst()) {

                            do {
                                // duplicateId is unboxed for this comparison, so the numbers are
                                // compared, not object references.
                                if (duplicateId == c.getLong(0)) {
                                    query = "DELETE FROM " + dao.getTablename() + " WHERE " + conventionName + "=? AND " + dao.getPkProperty().columnName + "=?";
                                    // rawQuery runs a DELETE only once its cursor is stepped, so
                                    // the moveToFirst call is what executes it; the cursor is
                                    // closed straight after.
                                    Cursor r = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId), duplicateId.toString()});
                                    r.moveToFirst();
                                    r.close();
                                    deletedCount++;
                                }
                            } while (c.moveToNext());
                        }
                    } catch (Exception ex) {
                        // Delete failures are only printed and do not set the result's error flag,
                        // unlike a failure in the id query above.
                        ex.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                } else {
                    // Logged once for each candidate id, since the column name cannot change
                    // inside the loop.
                    Log.e(TAG, "convention property is empty");
                }
            }

            for (T entry : insertList) {
                // Ids are recorded before the writes below; if insertInTx or updateInTx throws,
                // the exception leaves the method and no result is returned.
                result.addNewEntity(entry.getId());
            }

            for (T entry : updateList) {
                result.addUpdateEntity(entry.getId());
            }

            // Inserts and updates run in separate transactions, after the deletes have already
            // been carried out.
            dao.insertInTx(insertList);
            dao.updateInTx(updateList);

            long dbCountAfter = dao.count();

            long afterInsert = System.currentTimeMillis();
            String insertTime = Long.toString(afterInsert - beforeInsert);
            Log.d(TAG, "Insert" + dao.getClass().getSimpleName() + " ElapsedTime = " + insertTime + " | Entities: " + dbCountAfter + " | Inserted: " + insertList.size() + " | Updated: " + updateList.size() + " | Deleted: " + deletedCount);

        } catch (JSONException e) {
            // In this method only the factory throws JSONException, and it does so before any
            // delete or write, so the table stays unchanged and only the error flag is set.
            result.errorOccurred();
        }
        return result;
    }

    /**
     * Same sync as insertJSONObject, but for each element of dataArray. One receivedIds list,
     * starting empty, is shared by all the factory calls, and each element's entity is matched by
     * id against stored rows.
     */
    protected <T extends Id> DatabaseResult insertJSONArray(JSONArray dataArray,AbstractDao<T, Long> dao,ObjectInsert<T> insertFactory,Comparable<T> comparator,Long conventionId ){

        long beforeInsert = System.currentTimeMillis();
        DatabaseResult result = new DatabaseResult();

        dao.count();
        try {

            List<T> dbEntries = dao.loadAll();
            List<Long> currentDbIds = new ArrayList<>();


            boolean conventionSet = false;
            if (conventionId != null) {
                Property[] dprop = dao.getProperties();
                for (Property p : dprop) {
                    if (p.name.equalsIgnoreCase("convention_id") || p.name.equalsIgnoreCase("conventionid")) {
                        String query = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + p.columnName + "=?";
                        Cursor c = null;
                        try {
                            c = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId)});

                            if (c.moveToFirst()) {

                                do {
                                    currentDbIds.add(c.getLong(0));
                                } while (c.moveToNext());
                            }
                        } catch (Exception ex) {
                            result.errorOccurred();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                        conventionSet = true;
                    } else {
                        conventionSet = false;
                    }
                }
            }
            if (!conventionSet) {
                // Entities without a convention: use all stored ids
                for (T dbEntry : dbEntries){
                    currentDbIds.add(dbEntry.getId());
                }
            }

            List<T> insertList = new ArrayList<>();
            List<T> updateList = new ArrayList<>();


            ArrayList<Long> receivedIds = new ArrayList<>();

            for (int i = 0; i < dataArray.length(); i++) {

                // A JSONException from this call or from the factory aborts the whole batch:
                // entities built from earlier elements are dropped too, because nothing is written
                // until after the loop.
                JSONObject dataObject = dataArray.getJSONObject(i);

                T newEntry = insertFactory.insert(receivedIds, dataObject);
                T currentValue = dao.load(newEntry.getId());

                if (currentValue == null) {
                    ///Insert new Value
                    insertList.add(newEntry);
                } else {

                    ///Compare current Value with current Dbvalue and update if necessary
                    if (!comparator.equals(newEntry, currentValue)) {
                        updateList.add(newEntry);
                    }
                }
            }
            List<Long> duplicateList = new ArrayList<>();

            // The candidate ids come from the stored ids and the list the factory filled over all
            // elements.
            duplicateList.addAll(Utils.getDifferencesListLong(currentDbIds, receivedIds, ""));

            String conventionName = "";
            Property[] dprop = dao.getProperties();

            for (Property p : dprop) {
                if (p.name.equalsIgnoreCase("convention_id") || p.name.equalsIgnoreCase("conventionid")) {
                    conventionName = p.columnName;
                }
            }

            long deletedCount = 0;
            for (Long duplicateId : duplicateList) {
                // In this variant, a table without a convention column skips every candidate
                // without logging.
                if (!conventionName.isEmpty()) {

                    String query = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + conventionName + "=? AND " + dao.getPkProperty().columnName + "=?";
                    Cursor c = null;
                    try {
                        c = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId),duplicateId.toString()});

                        if (c.moveToFirst()) {

                            do {
                                // Unboxed numeric comparison of the candidate with the primary key
                                // the query returned.
                                if(duplicateId==c.getLong(0)){
                                    query = "DELETE FROM " + dao.getTablename() + " WHERE " + conventionName + "=? AND " + dao.getPkProperty().columnName + "=?";
                                    // Stepping the cursor is what runs the DELETE; deletedCount
                                    // counts each such delete.
                                    Cursor r = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId),duplicateId.toString()});
                                    r.moveToFirst();
                                    r.close();
                                    deletedCount++;
                                }
                            } while (c.moveToNext());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                }
            }


            for (T entry : insertList) {
                result.addNewEntity(entry.getId());
            }

            for (T entry : updateList) {
                result.addUpdateEntity(entry.getId());
            }

            // Runs after the deletes; the result already lists these ids.
            dao.insertInTx(insertList);
            dao.updateInTx(updateList);

            long dbCountAfter = dao.count();

            long afterInsert = System.currentTimeMillis();
            String insertTime = Long.toString(afterInsert - beforeInsert);
            Log.d(TAG, "Insert" + dao.getClass().getSimpleName() + " ElapsedTime = " + insertTime + " | Entities: " + dbCountAfter + " | Inserted: " + insertList.size() + " | Updated: " + updateList.size() + " | Deleted: " + deletedCount);


        } catch (JSONException e) {
            // The table is untouched when this is reached, since every write comes after the
            // element loop.
            result.errorOccurred();
        }
        return result;
    }

    /**
     * Variant in which updater, not a comparator, chooses what to update. It gets the built
     * entity, the stored one and the update list, and whatever it appends is written and reported.
     */
    protected <T extends Id> DatabaseResult insertJSONArray(JSONArray dataArray,AbstractDao<T, Long> dao,ObjectInsert<T> insertFactory,Updater<T>updater,Long conventionId ){
        long beforeInsert = System.currentTimeMillis();
        dao.count();
        DatabaseResult result = new DatabaseResult();

        try {

            List<T> dbEntries = dao.loadAll();
            List<Long> currentDbIds = new ArrayList<>();


            boolean conventionSet = false;
            if (conventionId != null) {
                Property[] dprop = dao.getProperties();
                for (Property p : dprop) {
                    // The loop stops at the first convention property, so conventionSet stays true
                    // once that property's ids have been read.
                    if (p.name.equalsIgnoreCase("convention_id") || p.name.equalsIgnoreCase("CONVENTIONID")) {
                        String query = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + p.columnName + "=?";
                        Cursor c = null;
                        try {
                            c = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId)});

                            if (c.moveToFirst()) {

                                do {
                                    currentDbIds.add(c.getLong(0));
                                } while (c.moveToNext());
                            }
                        } catch (Exception ex) {
                            result.errorOccurred();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                        conventionSet = true;
                        break;
                    }
                }
            }
            if (!conventionSet) {
                // Entities without a convention: use all stored ids
                for (T dbEntry : dbEntries){
                    currentDbIds.add(dbEntry.getId());
                }
            }

            List<T> insertList = new ArrayList<>();
            List<T> updateList = new ArrayList<>();


            ArrayList<Long> receivedIds = new ArrayList<>();

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject dataObject = dataArray.getJSONObject(i);

                T newEntry = insertFactory.insert(receivedIds, dataObject);
                T currentValue = dao.load(newEntry.getId());

                if (currentValue == null) {
                    ///Insert new Value
                    insertList.add(newEntry);
                } else {
                    // No update happens unless updater appends to updateList.
                    updater.update(newEntry, currentValue, updateList);

                }
            }
            List<Long> duplicateList = new ArrayList<>();
            duplicateList.addAll(Utils.getDifferencesListLong(currentDbIds, receivedIds, ""));

            String conventionName = "";
            Property[] dprop = dao.getProperties();

            for (Property p : dprop) {
                if (p.name.equalsIgnoreCase("convention_id") || p.name.equalsIgnoreCase("conventionid")) {
                    conventionName = p.columnName;
                }
            }

            long deletedCount = 0;
            for (Long duplicateId : duplicateList) {
                // Without a convention column each candidate is logged and left in place.
                if (!conventionName.isEmpty()) {


                    String query = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + conventionName + "=? AND " + dao.getPkProperty().columnName + "=?";
                    Cursor c = null;
                    try {
                        c = getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId),duplicateId.toString()});

                        if (c.moveToFirst()) {

                            do {
                                if(duplicateId==c.getLong(0)){
                                    query = "DELETE FROM " + dao.getTablename() + " WHERE " + conventionName + "=? AND " + dao.getPkProperty().columnName + "=?";
                                    // As in the other methods, moveToFirst is what makes this
                                    // DELETE run.
                                    Cursor r=  getDaoSession().getDatabase().rawQuery(query, new String[]{String.valueOf(conventionId),duplicateId.toString()});
                                    r.moveToFirst();
                                    r.close();
                                    deletedCount++;
                                }
                            } while (c.moveToNext());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                } else {
                    Log.e(TAG, "convention property is empty");
                }
            }

            for (T entry : insertList) {
                result.addNewEntity(entry.getId());
            }

            for (T entry : updateList) {
                // Reports the ids of whatever updater appended, so the id comes from whichever
                // entity it chose.
                result.addUpdateEntity(entry.getId());
            }

            dao.insertInTx(insertList);
            dao.updateInTx(updateList);

            long dbCountAfter = dao.count();

            long afterInsert = System.currentTimeMillis();
            String insertTime = Long.toString(afterInsert - beforeInsert);
            Log.d(TAG, "Insert" + dao.getClass().getSimpleName() + " ElapsedTime = " + insertTime + " | Entities: " + dbCountAfter + " | Inserted: " + insertList.size() + " | Updated: " + updateList.size() + " | Deleted: " + deletedCount);


        } catch (JSONException e) {
            result.errorOccurred();
        }
        return result;
    }

    /**
     * Returns the value under key as a long, or 0 when the key is missing or cannot be read as a
     * long, so a stored 0 looks the same as a missing one.
     */
    protected long getLongValue(JSONObject json,String key){
        long returnValue=0;
        try {

            returnValue=json.getLong(key);
        } catch (JSONException e) {
            // missing or invalid value: keep 0
        }
        return returnValue;
    }

    /**
     * Outcome of one sync call. As a non-static inner class it can only be created with an
     * enclosing DatabaseController, which is what the sync methods do.
     */
    public final class DatabaseResult {

        private final String TAG = DatabaseResult.class.getSimpleName();

        /**
         * Ids are appended in the order their entities were queued, inserted ones and updated ones
         * in separate lists.
         */
        private List<Long> insertedEntitiesList = new ArrayList<>();
        private List<Long> updatedEntitiesList = new ArrayList<>();
        private boolean errorOccurred = false;

        public void addNewEntity(Long id) {
            insertedEntitiesList.add(id);
        }

        public void addUpdateEntity(Long id) {
            updatedEntitiesList.add(id);
        }

        /**
         * Private, but the enclosing controller can still call it, as Java allows for nested class
         * members; outside code can only read the flag.
         */
        private void errorOccurred() {
            errorOccurred = true;
        }

        public boolean isErrorOccurred() {
            return errorOccurred;
        }

        /**
         * Returns the list held by this result itself, so changes a caller makes to it show up
         * here.
         */
        public List<Long> getInsertedEntitiesList() {
            return insertedEntitiesList;
        }

        public List<Long> getUpdatedEntitiesList() {
            return updatedEntitiesList;
        }
    }


}
