/*
 * Reads and resets the score and rank data of convention profiles for the convention held in the
 * inherited mGlobalPrefs. getLeaderboard runs raw SQL for the ids of ranked profiles in
 * leaderboard order, then loads each full profile through the greenDAO session so the list keeps
 * that order. resetGamification zeroes score and rank for the same convention in the table. If a
 * user is logged in, it also zeroes the cached profile in UserPreferences so the two agree. One
 * shared instance is created lazily by getInstance.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;

public class GamificationQueries extends BaseQueries {

    private static String TAG = "GamificationQueries";
    private static GamificationQueries sIntance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GamificationQueries getInstance() {
        if (sIntance == null) {
            sIntance = new GamificationQueries();
        }
        return sIntance;
    }

    public List<ConventionProfile> getLeaderboard() {
        List<ConventionProfile> leaderboard = new ArrayList<>();

        // The LEFT JOIN with person is used only by ORDER BY, to break rank ties by comparator
        // last name, then first name. DISTINCT keeps each profile id once. The rank filter drops
        // rank-0 profiles, which is what resetGamification writes. Example: ranks 2, 1, 1 come out
        // as the two rank-1 profiles in name order, then the rank-2 one.
        String query = "SELECT DISTINCT "
                + "convention_profile." + ConventionProfileDao.Properties.Id.columnName
                + " FROM convention_profile"
                + " LEFT JOIN person"
                + " ON convention_profile." + ConventionProfileDao.Properties.Person_id.columnName
                + " = person." + PersonDao.Properties.ID.columnName
                + " WHERE convention_profile." + ConventionProfileDao.Properties.Rank.columnName + " >?"
                + " AND convention_profile." + ConventionProfileDao.Properties.Convention_id.columnName + " =? "
                + " ORDER BY "
                + "convention_profile." + ConventionProfileDao.Properties.Rank.columnName + " ASC"
                + ", "
                + "person." + PersonDao.Properties.ComperatorLastname.columnName + " ASC"
                + ", person." + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";

        // Arguments bind in order: "0" to the rank filter and the current convention string to the
        // convention filter.
        Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(query, new String[]{"0", mGlobalPrefs.getCurrentConventionString()});

        if (cursor != null && cursor.moveToFirst()) {

            do {
                // Column 0 is the profile id, which load uses as the key to fetch the whole
                // entity.
                ConventionProfile conventionProfile = DatabaseController.mDaoSession.getConventionProfileDao().load(cursor.getString(0));
                leaderboard.add(conventionProfile);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return leaderboard;
    }

    public void resetGamification() {
        String[] args = new String[]{mGlobalPrefs.getCurrentConventionString()};

        // An UPDATE sent through rawQuery runs when the cursor is first read, so the moveToFirst
        // below is what applies it. The empty loop only steps past any rows.
        Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery("UPDATE convention_profile SET " + ConventionProfileDao.Properties.Score.columnName + " =0, "
                + ConventionProfileDao.Properties.Rank.columnName + " =0 WHERE " + ConventionProfileDao.Properties.Convention_id.columnName + " =? ", args);

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                while (cursor.moveToNext()) {

                }
            }
            cursor.close();
        }

        // Mirrors the zeroed rows into the signed-in user's in-memory profile.
        if (UserManager.INSTANCE.isLoggedIn()) {
            UserPreferences.INSTANCE.getProfile().setMemberPoints(0);
            UserPreferences.INSTANCE.getProfile().setMemberRank(0);
        }
    }
}
