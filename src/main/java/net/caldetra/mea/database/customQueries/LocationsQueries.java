/*
 * Maintains the per-convention visit state in the Locations table. updateMyLocationVisits first
 * clears every visit of the convention, then stamps the given ids with the current time in
 * seconds. The passed list therefore replaces the visited set rather than adding to it. Each reset
 * also writes 0 to needSync. resetAllMyLocationVisits does the same clearing across every
 * convention.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;

public class LocationsQueries extends BaseQueries {

    private static final String TAG = "LocationsQueries";
    private static LocationsQueries sInstance;

    public static LocationsQueries getInstance() {
        if (sInstance == null) {
            sInstance = new LocationsQueries();
        }
        return sInstance;
    }

    private LocationsQueries() {
    }

    /**
     * A null or empty ids list leaves the convention with no visits. Ids not found in this
     * convention are skipped. Example: ids ["3","9"] where only 3 exists stamps only location 3.
     */
    public void updateMyLocationVisits(List<String> ids, long conventionId) {
        resetMyLocationVisits(conventionId);
        if (ids != null && !ids.isEmpty()) {
            List<Locations> list = new ArrayList<>();
            for (String id : ids) {
                Locations local = DatabaseController.mDaoSession.getLocationsDao().queryBuilder()
                        .where(LocationsDao.Properties.Id.eq(id), LocationsDao.Properties.Convention_id.eq(conventionId))
                        .unique();
                if (local != null) {
                    // Stored in seconds, not milliseconds.
                    local.setVisited_ts(System.currentTimeMillis() / 1000);
                    list.add(local);
                }
            }

            if (!list.isEmpty()) {
                // All stamped rows are written in one transaction; nothing is written when no id
                // matched.
                DatabaseController.mDaoSession.getLocationsDao().updateInTx(list);
            }
        }
    }

    public void resetMyLocationVisits(long conventionId) {
        String query = "UPDATE LOCATIONS"
                + " SET " + LocationsDao.Properties.Visited_ts.columnName + "=null,"
                + LocationsDao.Properties.NeedSync.columnName + "=? WHERE "
                + LocationsDao.Properties.Convention_id.columnName + "=?";

        // Binds 0 for needSync and the convention id. The cursor is stepped because rawQuery
        // applies the UPDATE only when it is read.
        Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(query, new String[]{String.valueOf(0), String.valueOf(conventionId)});

        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {

            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void resetAllMyLocationVisits() {
        String query = "UPDATE LOCATIONS"
                + " SET " + LocationsDao.Properties.Visited_ts.columnName + "=null,"
                + LocationsDao.Properties.NeedSync.columnName + "=?";

        // With no WHERE clause, every location row in every convention is cleared.
        Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(query, new String[]{String.valueOf(0)});

        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {

            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
