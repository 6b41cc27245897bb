/*
 * Decides from login and convention state whether a profile sync reports success or failure
 * through a callback, and builds placeholder Person and ConventionProfile entities for use when
 * the database has none. Its static methods are synchronized on the class, so their calls never
 * overlap, and only the first callback passed is used.
 */
package net.caldetra.mea.util.profile;

import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;

public class InternalUserSync {
    final static String TAG = InternalUserSync.class.getSimpleName();

    /**
     * Only success() must be implemented; failed() falls back to it.
     */
    public interface InternalUserSyncCb {
        void success();
        // A default, so Kotlin callers can pass one lambda: it runs after the attempt either way
        // (a guest has no profile to sync and still enters the convention).
        default void failed() {
            success();
        }
    }

    /**
     * Reports success only when the user is logged in and a convention is selected; otherwise it
     * calls failed(), which by default also ends in success().
     */
    public static synchronized void syncProfileWithDb(InternalUserSyncCb... cb) {
        if(UserManager.INSTANCE.isLoggedIn() && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            cb[0].success();
            return;
        }

        if(cb != null && cb[0] != null) {
            cb[0].failed();
        }
    }

    /**
     * A guest gets failed() with no database work; a logged-in user gets the matchmaking update
     * first and then success().
     */
    public static synchronized void syncDbWithProfile(InternalUserSyncCb... cb) {
        if(!UserManager.INSTANCE.isLoggedIn()) {
            if(cb != null && cb[0] != null) {
                cb[0].failed();
            }
            return;
        }
        new PersonQueries().updateMatchmaking();
        cb[0].success();
    }

    /**
     * The id joins the convention string and the person id, e.g. "7" and "p1" give "7p1".
     * Long.valueOf throws for an empty or non-numeric convention string, and the catch returns
     * null, which callers treat as failure.
     */
    static synchronized ConventionProfile generateDefaultConventionProfileEntity(Person pPersonEntity, String currentConventionString) {
        ConventionProfile conventionProfile = null;

        net.caldetra.mea.util.Log.b(TAG, "generate default convention profile");
        try {
            conventionProfile = new ConventionProfile(
                    currentConventionString + pPersonEntity.getID(),
                    "no",
                    "no",
                    "no", "0", null, 0, null, null, "null",
                    0, 0, "", true,
                    "",
                    pPersonEntity.getID(),                              // Person id
                    Long.valueOf(currentConventionString));

        } catch (Exception e) {
            conventionProfile = null;
        }

        return conventionProfile;
    }

    /**
     * Builds an in-memory Person with the given id, empty strings, false flags and null
     * references; nothing here saves it.
     */
    static synchronized Person generateDefaultPersonEntity(String personId) {
        net.caldetra.mea.util.Log.b(TAG, "generate default person");
        return new Person(personId, "", "", "", "", "", "", "", "", "", "", "", "", "", false, false, null, null, null, null);
    }
}
