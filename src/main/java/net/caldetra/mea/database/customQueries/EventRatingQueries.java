package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventRating;
import net.caldetra.mea.model.greenDao.EventRatingDao;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;

/**
 * <em>EventRatingQueries</em>
 * allows to perform database operation for {@link net.caldetra.mea.model.greenDao.EventRating} events
 */
public class EventRatingQueries extends BaseQueries {
    private static final String TAG = EventRatingQueries.class.getSimpleName();

    /**
     * Creates or updates the {@link EventRating} of the current user in the local database.
     *
     * @param eventId id of event which should be rated
     * @param rating  value for the event
     * @return row id of the stored rating
     */
    public long createUserEventRating(long eventId, int rating) {
        if (!UserManager.INSTANCE.isLoggedIn()) {
            throw new IllegalStateException("createUserEventRating - No user is logged in");
        }

        // Reuses the existing row for this user, event and convention so insertOrReplace updates
        // it instead of adding a second rating.
        EventRating eventRating = getUserEventRating(eventId);

        if (eventRating == null) {
            eventRating = new EventRating();
        }

        eventRating.setConvention_id(mGlobalPrefs.getCurrentConventionLong());
        eventRating.setUserId(UserPreferences.INSTANCE.getProfile().getPersonId());
        eventRating.setRate(rating);
        eventRating.setEventId(eventId);
        // Marks the rating as dirty so getUserEventRatingsForSync picks it up.
        eventRating.setNeedSync(true);

        return DatabaseController.mDaoSession.getEventRatingDao().insertOrReplace(eventRating);
    }

    /** The current user's rating of the event, as {@link #getUserEventRating(long)}. */
    public EventRating getEventRatingForEventId(long eventId) {
        return getUserEventRating(eventId);
    }

    /** Stores the current user's rating of the rating's event, as {@link #createUserEventRating}. */
    public long insertOrReplace(EventRating rating) {
        return createUserEventRating(rating.getEventId(), rating.getRate());
    }

    public EventRating getUserEventRatingById(long id) {
        return DatabaseController.mDaoSession.getEventRatingDao().queryBuilder()
                .where(EventRatingDao.Properties.Id.eq(id))
                .unique();
    }

    /**
     * Returns the {@link EventRating} of the current user for the given eventId.
     *
     * @param eventId id of the rated event
     * @return the rating, or null if none exists
     */
    public EventRating getUserEventRating(long eventId) {
        if (!UserManager.INSTANCE.isLoggedIn()) {
            throw new IllegalStateException("getUserEventRating - No user is logged in");
        }

        return getUserEventRating(UserPreferences.INSTANCE.getCurrentUserId(), eventId, mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * unique() throws if more than one row matches, so a user must have at most one rating per
     * event and convention.
     */
    private EventRating getUserEventRating(String userId, long eventId, String conventionId) {
        return DatabaseController.mDaoSession.getEventRatingDao().queryBuilder()
                .where(EventRatingDao.Properties.Convention_id.eq(conventionId),
                        EventRatingDao.Properties.EventId.eq(eventId),
                        EventRatingDao.Properties.UserId.eq(userId))
                .unique();
    }

    /**
     * Get all {@link EventRating} which needs to be synchronized with the server
     *
     * @param conventionId id of the convention
     * @return ratings of the current user marked for sync
     */
    public List<EventRating> getUserEventRatingsForSync(String conventionId) {
        if (!UserManager.INSTANCE.isLoggedIn()) {
            throw new IllegalStateException("getUserEventRatingsForSync - No user is logged in");
        }

        return getUserEventRatingsForSync(UserPreferences.INSTANCE.getCurrentUserId(), conventionId);
    }

    private List<EventRating> getUserEventRatingsForSync(String userId, String conventionId) {
        return DatabaseController.mDaoSession.getEventRatingDao().queryBuilder()
                .where(EventRatingDao.Properties.UserId.eq(userId),
                        EventRatingDao.Properties.Convention_id.eq(conventionId),
                        EventRatingDao.Properties.NeedSync.eq(true))
                .list();
    }

    /**
     * Returns the user rating stored on the event
     *
     * @return event rating
     */
    public float getEventRatingOfGuest(long eventId, String conventionId) {
        // Throws NullPointerException when no event with this id exists in the given convention.
        Event event = DatabaseController.mDaoSession.getEventDao().queryBuilder()
                .where(EventDao.Properties.Id.eq(eventId),
                        EventDao.Properties.Convention_id.eq(conventionId))
                .unique();

        return event.getUserRating();

    }

    /**
     * Replaces all local ratings of the current user in the current convention with the server
     * list. It throws before inserting if no user is logged in. Ratings in ratingList for another
     * convention are inserted without deleting first.
     */
    public void updateUserEventRatingsFromSync(List<EventRating> ratingList) {
        resetUserEventRatings();

        EventRatingDao eventRatingDao = DatabaseController.mDaoSession.getEventRatingDao();
        eventRatingDao.insertOrReplaceInTx(ratingList);
    }

    private void resetUserEventRatings() {
        if (!UserManager.INSTANCE.isLoggedIn()) {
            throw new IllegalStateException("resetUserEventRatings - No user is logged in");
        }

        DatabaseController.mDaoSession.getEventRatingDao().queryBuilder()
                .where(EventRatingDao.Properties.UserId.eq(UserPreferences.INSTANCE.getCurrentUserId()),
                        EventRatingDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
