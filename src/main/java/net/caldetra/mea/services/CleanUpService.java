package net.caldetra.mea.services;

import android.app.IntentService;
import android.content.Intent;

import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.util.Log;

/**
 * Started by the delete intent of a grouped system notification (news, chat, reminder) when the
 * user swipes it away: it forgets the messages collected for that group, so the next push starts
 * a new group counting from one.
 */
public class CleanUpService extends IntentService {

    private static final String TAG = "CleanUpService";

    public CleanUpService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case IntentDefinitions.CleanUp.NEWS_NOTIFICATION_ACTION:
                MeaSystemNotificationManager.clearNewsNotificationResultList();
                break;
            case IntentDefinitions.CleanUp.CHAT_NOTIFICATION_ACTION:
                MeaSystemNotificationManager.clearChatNotificationResultList();
                break;
            case IntentDefinitions.CleanUp.REMINDER_NOTIFICATION_ACTiON:
                MeaSystemNotificationManager.clearReminderNotificationResultList();
                break;
            default:
                Log.w(TAG, "unknown clean-up action " + intent.getAction());
                break;
        }
    }
}
