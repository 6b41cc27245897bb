/*
 * Shows or hides one ongoing, publicly visible notification that opens MainActivity with the
 * ticket action, depending on whether the current convention's ticket is active right now.
 * onCreate and each start command that arrives while not paused run showTicketNotification. That
 * method checks validity through TicketQueries and then either posts or cancels the notification
 * under one fixed id. pause and resume flip mPaused and hide or re-show the notification, and
 * onDestroy cancels it. The binder hands out the running instance so that a bound caller can call
 * pause and resume directly.
 */
package net.caldetra.mea.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;

/**
 * Runs while the app is in the background and the convention's ticket is configured for the lock
 * screen. It keeps a notification on the lock screen and in the shade that opens the ticket
 * (MainActivity action "MEA-TicketAction"), but only while the ticket is valid (between its start
 * and end, where set). TicketController starts, binds, pauses, resumes and stops it.
 */
public class TicketService extends Service {

    private static final String TAG = "TicketService";

    public static final String TICKET_ACTION = "MEA-TicketAction";

    /**
     * Fixed id shared by notify and cancel, so each show replaces the earlier ticket notification
     * instead of adding a second one.
     */
    private static final int TICKET_NOTIFICATION_ID = -100;

    private final IBinder mBinder = new TicketServiceBinder();
    /**
     * Set only by pause and resume; while it is true, start commands do not post the notification
     * again.
     */
    private boolean mPaused = false;

    public class TicketServiceBinder extends Binder {
        public TicketService getService() {
            return TicketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showTicketNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command while paused must not bring back the notification that pause
        // removed.
        if (!mPaused) {
            showTicketNotification();
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // someone starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        removeTicketNotification();
        super.onDestroy();
    }

    /**
     * Takes the ticket notification away until resume.
     */
    public void pause() {
        Log.d(TAG, "pause");
        mPaused = true;
        removeTicketNotification();
    }

    public void resume() {
        Log.d(TAG, "resume");
        mPaused = false;
        showTicketNotification();
    }

    /**
     * Valid only when TicketQueries says the service should run for the current convention and now
     * lies within start and end, both inclusive, where a null bound is open; e.g. with start 1000
     * and end 2000, now 1500 and now 2000 are valid but 2001 is not.
     */
    private boolean isTicketValid() {
        String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        if (!new TicketQueries().shouldStartTicketService(conventionId)) {
            return false;
        }
        Ticket ticket = new TicketQueries().getTicketConfiguration(conventionId);
        long now = System.currentTimeMillis();
        return (ticket.getStart() == null || ticket.getStart() <= now)
                && (ticket.getEnd() == null || ticket.getEnd() >= now);
    }

    private void showTicketNotification() {
        // Every show checks validity again, so a start command after the end time cancels a stale
        // notification instead of posting it.
        if (!isTicketValid()) {
            Log.d(TAG, "no valid lock screen ticket");
            removeTicketNotification();
            return;
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // The channel id is the app's schema resource plus a fixed suffix. From Android O a
        // notification needs a channel, and creating a channel that already exists only updates
        // its name, so doing it on every show is harmless.
        String channelId = getString(R.string.custom_schema) + ".2";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "MeaNotification", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(TICKET_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
        // intent's extras. FLAG_IMMUTABLE exists from API 23, stops the receiver of the
        // PendingIntent from changing the intent, and Android 12 requires a mutability flag.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);

        // setOngoing keeps the user from swiping it away, and public visibility shows the full
        // content on a secure lock screen.
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(L.get(LKey.USER_BTN_SHOW_TICKET))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .build();

        manager.notify(TICKET_NOTIFICATION_ID, notification);
    }

    private void removeTicketNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(TICKET_NOTIFICATION_ID);
        }
    }
}
