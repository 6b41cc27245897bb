package net.caldetra.mea.helper;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.refac.VotingController;
import net.caldetra.mea.network.core.RestClient;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

/**
 * Asks the server whether a voting (global, or the copy linked to an event) can be opened. The
 * answer refreshes the stored survey, its questions and options; a refused voting is removed
 * locally by VotingController. Without a connection the user may retry or abort.
 */
public class SurveyHelper {

    public interface AvailableCb {
        void onSurveyAvailable();

        void onSurveyUnavailable(String message);

        void onRetryAbort();
    }

    /**
     * @param eventId the event of an event voting, or -1 for a global voting.
     */
    public static void checkSurveyAvailable(final long surveyId, final long eventId, final AvailableCb callback) {
        if (!RestClient.INSTANCE.hasInternetAccess()) {
            showRetryDialog(surveyId, eventId, callback);
            return;
        }

        VotingController.INSTANCE.fetchVoting(GlobalPreferences.getInstance().getCurrentConventionString(),
                surveyId,
                eventId != -1L ? eventId : null,
                request -> {
                    callback.onSurveyAvailable();
                    return null;
                },
                statusCode -> {
                    callback.onSurveyUnavailable(L.get(LKey.DASHBOARD_LBL_NO_VOTING_AVAILABLE));
                    return null;
                });
    }

    private static void showRetryDialog(final long surveyId, final long eventId, final AvailableCb callback) {
        Activity activity = Controller.getInstance().getCurrentActivity();
        new AlertDialog.Builder(activity)
                .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                .setMessage(L.get(LKey.ALERT_MSG_INTERNET_ERROR))
                .setCancelable(false)
                .setPositiveButton(L.get(LKey.GENERAL_BTN_RETRY), (dialog, id) -> {
                    dialog.dismiss();
                    checkSurveyAvailable(surveyId, eventId, callback);
                })
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), (dialog, id) -> {
                    dialog.dismiss();
                    callback.onRetryAbort();
                })
                .create()
                .show();
    }
}
