/*
 * Reads and writes the current user's reminders through greenDAO's ReminderDao, which is fetched
 * from DatabaseController's session when the shared instance is built. A static flag set by
 * getInstance gates the work: until some getInstance call finds a logged-in user and a selected
 * convention, the queries return an empty list or null and the bulk delete does nothing. The sync
 * methods select reminders flagged NeedSync, split by the Deleted flag, while the block and
 * custom-event lookups return one live reminder.
 */
package net.caldetra.mea.database.customQueries;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.model.greenDao.ReminderDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

public class ReminderQueries extends BaseQueries {

    private static final String TAG = ReminderQueries.class.getSimpleName();

    private static ReminderQueries instance;
    private ReminderDao remindersDao;
    /**
     * Static, so it is shared across calls. Only getInstance sets it, always to true, and nothing
     * here sets it back to false.
     */
    private static boolean mDataValid;


    public static ReminderQueries getInstance() {
        // Checked again on every call, so the flag turns true on the first call made after login
        // with a non-empty convention id.
        if (UserManager.INSTANCE.isLoggedIn() && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            mDataValid = true;
        }

        if (instance == null) {
            instance = new ReminderQueries();
        }
        return instance;
    }

    private ReminderQueries() {
        remindersDao = DatabaseController.mDaoSession.getReminderDao();
    }

    public List<Reminder> getRemindersForSync(String conventionId) {
        String[] whereParams = new String[]{ conventionId, UserPreferences.INSTANCE.getCurrentUserId()};
        // queryDeep appends this text to a select that aliases the reminder table as T. The
        // convention comes from the caller, while the user id is read from UserPreferences.
        String rawQuery = " WHERE T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Deleted.columnName + " =0"
                + " AND T." + ReminderDao.Properties.NeedSync.columnName + " =1";

        if (mDataValid) {
            return remindersDao.queryDeep(rawQuery, whereParams);
        } else {
            return new ArrayList<Reminder>();
        }

    }

    public List<Reminder> getDeletedRemindersSync(String conventionId) {
        String[] whereParams = new String[]{ conventionId, UserPreferences.INSTANCE.getCurrentUserId()};
        String rawQuery = " WHERE T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Deleted.columnName + " =1"
                + " AND T." + ReminderDao.Properties.NeedSync.columnName + " =1";

        if (mDataValid) {
            return remindersDao.queryDeep(rawQuery, whereParams);
        } else {
            return new ArrayList<Reminder>();
        }
    }

    public void deleteRemindersForCurrentUser() {
        if (mDataValid) {
            QueryBuilder<Reminder> queryBuilder = remindersDao.queryBuilder()
                    .where(
                            ReminderDao.Properties.Person_id.eq(UserPreferences.INSTANCE.getCurrentUserId()),
                            ReminderDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString())
                    );
            // forCurrentThread gives a query instance usable on the calling thread. The rows are
            // deleted without removing already loaded entities from greenDAO's identity scope.
            queryBuilder.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @WorkerThread
    public void importRemindersFromUserSync(List<Reminder> reminders) {
        // Replaces the user's reminders for the current convention with the synced list. If the
        // flag is still false the delete is skipped, but the insert still runs.
        deleteRemindersForCurrentUser();
        remindersDao.insertInTx(reminders);
    }

    public void createOrUpdateReminder(@NonNull Reminder reminder) {
        // insertOrReplace overwrites an existing row with the same primary key and otherwise
        // inserts a new one.
        remindersDao.insertOrReplace(reminder);
    }

    @Nullable
    public Reminder getReminderForBlock(long blockId) {
        // A block reminder is one whose CustomEvent_id is NULL. Deleted rows are ignored, and only
        // the first match is returned; the result is null when nothing matches or the flag is
        // false.
        String rawQuery = " WHERE T." + ReminderDao.Properties.Block_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.CustomEvent_id.columnName + " IS NULL "
                + " AND T." + ReminderDao.Properties.Deleted.columnName + " =0";
        String[] whereParams = new String[]{String.valueOf(blockId), UserPreferences.INSTANCE.getCurrentUserId(), mGlobalPrefs.getCurrentConventionString()};
        if (mDataValid) {
            List<Reminder> reminders = remindersDao.queryDeep(rawQuery, whereParams);
            if (reminders != null && reminders.size() > 0) {
                return reminders.get(0);
            }
        }
        return null;
    }

    @Nullable
    public Reminder getReminderForCustomEvent(long customEventId) {
        // Mirrors getReminderForBlock: it matches on the custom event and requires Block_id to be
        // NULL.
        String rawQuery = " WHERE T." + ReminderDao.Properties.CustomEvent_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + " AND T." + ReminderDao.Properties.Block_id.columnName + " IS NULL "
                + " AND T." + ReminderDao.Properties.Deleted.columnName + " =0";
        String[] whereParams = new String[]{String.valueOf(customEventId), UserPreferences.INSTANCE.getCurrentUserId(), mGlobalPrefs.getCurrentConventionString()};
        if (mDataValid) {
            List<Reminder> reminders = remindersDao.queryDeep(rawQuery, whereParams);
            if (reminders != null && reminders.size() > 0) {
                return reminders.get(0);
            }
        }
        return null;
    }
}
