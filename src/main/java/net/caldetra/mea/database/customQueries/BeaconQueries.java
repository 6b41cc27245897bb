/*
 * Reads beacon regions and the context hints attached to them, filtered for the current time and
 * the current user. getRegionContextHints builds a raw SQL join between hints and their user-group
 * links and inserts the group list from BaseQueries into the IN clause. It maps each row onto a
 * ContextHint by DAO column ordinal and then drops hints still in cooldown through validCoolDown.
 * The class is a lazily created single instance reached through getInstance.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroupDao;
import net.caldetra.mea.model.refac.beacon.BeaconTracking;

public class BeaconQueries extends BaseQueries {
    private static final String TAG = "BeaconQueries";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BeaconQueries instance;

    public static BeaconQueries getInstance() {
        if (instance == null) {
            instance = new BeaconQueries();
        }

        return instance;
    }

    private BeaconQueries() {
        super();
    }

    /**
     * get all Regions
     */
    public List<BeaconRegion> getAllRegions() {
        return DatabaseController.mDaoSession.getBeaconRegionDao().loadAll();
    }

    /**
     * get single region
     */
    public BeaconRegion getRegion(String uuid, int regionMinor, int regionMajor) {
        // Uuid is matched with SQL LIKE rather than equality; unique() gives null when no region
        // matches.
        return DatabaseController.mDaoSession.getBeaconRegionDao().queryBuilder().where(
                BeaconRegionDao.Properties.Uuid.like(uuid), BeaconRegionDao.Properties.Minor.eq(regionMinor), BeaconRegionDao.Properties.Major.eq(regionMajor)).unique();
    }

    /**
     * get ContextHints for region id
     */
    public List<ContextHint> getRegionContextHints(long regionID, BeaconTracking.Type type) {

        List<ContextHint> hints = new ArrayList<>();

        long currentTimestamp = System.currentTimeMillis();

        // prepare prepared statement
        String[] arguments = {String.valueOf(regionID),type == BeaconTracking.Type.LEAVE ? "1" : "0", String.valueOf(currentTimestamp), String.valueOf(currentTimestamp)};
        // The four bound values fill the ? placeholders in order: region id, exit flag (1 for
        // LEAVE, else 0), then the current time for Start <= now and again for End >= now. The
        // group ids are not bound but concatenated into the IN list. A hint with no group link
        // survives the LEFT JOIN with a NULL group id and is therefore shown to every user.
        String query = "SELECT * FROM CONTEXT_HINT LEFT OUTER JOIN ContextHint_have_UserGroup ON CONTEXT_HINT."
                + ContextHintDao.Properties.Id.columnName + " = ContextHint_have_UserGroup."
                + ContextHintHaveUserGroupDao.Properties.ContextHint_id.columnName + " WHERE CONTEXT_HINT."
                + ContextHintDao.Properties.RegionID.columnName + " =? AND CONTEXT_HINT."
                + ContextHintDao.Properties.Exit.columnName + " =? AND CONTEXT_HINT."
                + ContextHintDao.Properties.Start.columnName + " <=? AND CONTEXT_HINT."
                + ContextHintDao.Properties.End.columnName
                + " >=? AND (ContextHint_have_UserGroup."
                + ContextHintHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries()+ ")" + " OR "
                + "ContextHint_have_UserGroup." + ContextHintHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL)"
                + " GROUP BY CONTEXT_HINT." + ContextHintDao.Properties.Id.columnName;

        Cursor c = DatabaseController.mDaoSession.getDatabase().rawQuery(query, arguments);
        if (c != null && !c.isClosed()) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ContextHint hint = new ContextHint();

                    hint.__setDaoSession(DatabaseController.mDaoSession);
                    // Columns are read by DAO ordinal, which holds only while CONTEXT_HINT's
                    // columns come first in SELECT *, ahead of the joined table's. Rows are
                    // grouped by hint id, so each hint yields one object.
                    hint.setConvention_id(c.getLong(ContextHintDao.Properties.Convention_id.ordinal));
                    hint.setId(c.getLong(ContextHintDao.Properties.Id.ordinal));
                    hint.setCooldown(c.getInt(ContextHintDao.Properties.Cooldown.ordinal));
                    hint.setStart(c.getLong(ContextHintDao.Properties.Start.ordinal));
                    hint.setEnd(c.getLong(ContextHintDao.Properties.End.ordinal));
                    hint.setExit(c.getInt(ContextHintDao.Properties.Exit.ordinal) == 1);
                    hint.setSticky(c.getInt(ContextHintDao.Properties.Sticky.ordinal) == 1);
                    hint.setLast_access_ts(c.getLong(ContextHintDao.Properties.Last_access_ts.ordinal));
                    hint.setRegionID(c.getLong(ContextHintDao.Properties.RegionID.ordinal));
                    hint.setTarget(c.getString(ContextHintDao.Properties.Target.ordinal));
                    hint.setTeaser(c.getString(ContextHintDao.Properties.Teaser.ordinal));

                    // Cooldown is checked here in Java against the current clock, after mapping,
                    // rather than in the SQL filter.
                    if (validCoolDown(hint)) { hints.add(hint); }

                    c.moveToNext();
                }
            }
        }
        // Closed outside the row check so that an empty result also releases the cursor.
        if (c != null) {
            c.close();
        }

        return hints;
    }

    /**
     * Checks if a Hint is in the 'cooldown' period, so that a hint is only given again
     * after its cooldown (in seconds) has passed.
     * @return true if valid; meaning that we're not in a cooldown period.
     *         false else
     */
    private boolean validCoolDown(ContextHint hint) {

        boolean valid = false;
        long currentTimestamp = System.currentTimeMillis();

        // A hint that was never accessed, or whose cooldown is 0, is valid. Otherwise it is valid
        // only once the last access plus the cooldown in seconds lies before now. For example, a
        // last access at 1,000,000 ms with a cooldown of 60 needs the current time to be above
        // 1,060,000. A negative cooldown matches no branch and stays invalid.
        if (hint.getLast_access_ts() == null) { valid = true; }
        else if ( hint.getCooldown() == 0 ) { valid = true; }
        else if (hint.getLast_access_ts() != null && hint.getCooldown() > 0
                && (hint.getLast_access_ts() + (hint.getCooldown() * 1000L)) < currentTimestamp) {
            valid = true;
        }

        return valid;
    }

}
