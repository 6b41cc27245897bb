/*
 * Stand-in for Firebase's push receiving service (com.google.firebase.messaging.FirebaseMessagingService).
 * An intent started at the service is a delivered push: its extras become a RemoteMessage that
 * reaches the app's onMessageReceived override.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent != null ? intent.getExtras() : null));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
