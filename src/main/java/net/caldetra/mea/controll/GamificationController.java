/*
 * Applies score and rank updates from scanned ranking profiles to the logged-in user's stored
 * profile and to the matching convention profile row. It then refreshes the main menu's
 * gamification display when either value changed. The static initializer captures the current
 * convention and user ids and registers a user listener that keeps the user id current. The
 * convention listener is registered only on the first handleRankingProfile call and updates the
 * convention id from then on. Work requested on the main thread runs on a new thread; on other
 * threads it runs inline.
 */
package net.caldetra.mea.controll;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.model.refac.scanner.RankingProfile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class GamificationController {

    private static final String TAG = "GamificationController";

    /**
     * Captured at class load and then updated by conventionStateListener. Null blocks every
     * update.
     */
    private static Long currentConventionId;
    /**
     * An empty string when nobody was logged in at class load; userHasChanged overwrites it.
     */
    private static String currentUserId;

    private static UserListener userListener;
    /**
     * Updates currentConventionId on each convention switch, but only after handleRankingProfile
     * has registered it.
     */
    private static ConventionListener.ConventionState conventionStateListener;

    static {
        currentConventionId = GlobalPreferences.getInstance().getCurrentConventionLong();

        currentUserId = UserManager.INSTANCE.isLoggedIn()
                ? UserPreferences.INSTANCE.getProfile().getPersonId()
                : "";

        // UserManager tells this listener of every user switch, so currentUserId follows the user.
        userListener = new UserListener() {
            @Override
            public void userHasChanged(@NonNull final String previousUserId, @NonNull final String currentUserId) {
                Log.e(TAG, "userHasChanged");
                GamificationController.currentUserId = currentUserId;
            }

            @Override
            public void profileGroupsUpdated() {

            }

            @Override
            public void profileUpdated(final Profile profile) {
            }
        };

        UserManager.INSTANCE.addUserListener(userListener);

        conventionStateListener = new ConventionListener.ConventionState() {
            @Override
            public void onConventionStateChanged(@Nullable final Long previousConventionId, @Nullable final Long currentConventionId) {
                Log.e(TAG, "onConventionStateChanged");
                GamificationController.currentConventionId = currentConventionId;
            }
        };
    }

    private GamificationController() {}

    public static void handleRankingProfile(final RankingProfile rankingProfile) {
        /*
         * Make sure the listener is registered without registering it twice
         */
        ConventionController.removeConventionStateListener(conventionStateListener);
        ConventionController.addConventionStateListener(conventionStateListener);

        // The listener registration above runs even when the profile is rejected here.
        if (rankingProfile == null ||
                rankingProfile.getConventionId() == null ||
            !UserManager.INSTANCE.isLoggedIn()) return;

        // The notification fetch for first gamification points happens before, and independent of,
        // the checks in updateScoreAndRank.
        if (rankingProfile.getFirstGamificationPoints()) sendNotificationRequest();

        // Compares thread ids to detect the main thread, so the database query and the preference
        // writes are kept off it.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateScoreAndRank(
                            rankingProfile.getScore(),
                            rankingProfile.getRank(),
                            rankingProfile.getPersonId(),
                            rankingProfile.getConventionId()
                    );
                }
            }).start();
        } else {
            updateScoreAndRank(
                    rankingProfile.getScore(),
                    rankingProfile.getRank(),
                    rankingProfile.getPersonId(),
                    rankingProfile.getConventionId()
            );
        }
    }

    @WorkerThread
    private static void updateScoreAndRank(
            final int score,
            final int rank,
            @NonNull
            final String personId,
            @NonNull
            final Long conventionId) {
        if (!UserManager.INSTANCE.isLoggedIn()) return;

        // Both the scanned person id and the stored profile must match the tracked user. A result
        // scanned for one user therefore cannot overwrite another user's data after a switch.
        if (!personId.equals(currentUserId) ||
            !UserPreferences.INSTANCE.getProfile().getPersonId().equals(currentUserId)) return;

        if (!GlobalPreferences.getInstance().isRankingEnabled()) return;

        // Example: with tracked convention 7, a profile for convention 8 is dropped. With no
        // tracked convention, every profile is dropped.
        if (currentConventionId == null ||
            !currentConventionId.equals(conventionId)) return;

        final ConventionProfileDao conventionProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();
        Profile profile = UserPreferences.INSTANCE.getProfile();
        // The old values are read before being overwritten so the menu can compare them, for
        // example 120 points at rank 5 against a new 150 points at rank 3.
        int oldMemberScore = profile.getMemberPoints();
        int oldRank = profile.getMemberRank();

        profile.setMemberPoints(score);
        profile.setMemberRank(rank);
        UserPreferences.INSTANCE.setProfile(profile);

        // If no row matches this person and convention, only the stored profile is updated.
        final ConventionProfile conventionProfile = conventionProfileDao
                .queryBuilder()
                .where(ConventionProfileDao.Properties.Person_id.eq(personId)
                        , ConventionProfileDao.Properties.Convention_id.eq(conventionId))
                .unique();

        if(conventionProfile != null) {
            conventionProfile.setScore(score);
            conventionProfile.setRank(rank);
            conventionProfileDao.update(conventionProfile);
        }

        // The menu refreshes only when an activity exists, is not destroyed and has not saved its
        // state, and only when score or rank differ; equal values skip it.
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        if(activity != null){
            if(!activity.isDestroyed()){
                if(activity.isActivityStateIsSaved() != true){
                    if (oldMemberScore != score || oldRank != rank) {
                        MainMenuFragment.getInstance().updateGamification(oldMemberScore, oldRank);
                    }
                }
            }
        }

    }

    /**
     * Fetches notifications for the current convention; both callbacks ignore their argument and
     * return null.
     */
    private static void sendNotificationRequest() {
        Log.e(TAG, "send notification request get for gamification ");
        net.caldetra.mea.controll.refac.NotificationController
                .INSTANCE
                .fetchNotifications(
                        GlobalPreferences.getInstance().getCurrentConventionString(),
                        notificationResponse -> {
                            // success

                            return null;
                        },
                        errorCode -> {
                            // fail

                            return null;
                        }
                );
    }
}
