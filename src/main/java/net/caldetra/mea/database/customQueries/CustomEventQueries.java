/*
 * Looks up a single custom event by id within a convention, using the current convention unless
 * one is given, through a lazily created singleton.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;

public class CustomEventQueries extends BaseQueries {

    private static CustomEventQueries instance;
    private static final String TAG = "CustomEventQueries";

    public static CustomEventQueries getInstance() {
        if (instance == null) {
            instance = new CustomEventQueries();
        }
        return instance;
    }

    private CustomEventQueries() {
    }

    /**
     * Reads the current convention id string from mGlobalPrefs, so the result depends on which
     * convention is selected at call time.
     */
    public CustomEvent getCustomEvent(long eventId) {
        String currentConventionId = mGlobalPrefs.getCurrentConventionString();
        return getCustomEvent(eventId, currentConventionId);
    }

    /**
     * Returns a customEvent entity by eventId and conventionId.
     *
     * @param eventId
     * @param convenionId
     * @return CustomEvent. Returns null if event is not found.
     */
    public CustomEvent getCustomEvent(long eventId, String convenionId) {
        // Both the id and the convention must match; unique() returns null for no match and throws
        // when more than one row matches.
        return DatabaseController.mDaoSession.getCustomEventDao()
                .queryBuilder()
                .where(CustomEventDao.Properties.Id.eq(eventId), CustomEventDao.Properties.Convention_id.eq(convenionId))
                .build().unique();
    }
}
