package net.caldetra.mea.controll.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.caldetra.mea.Main;

/**
 * Singleton that tells whether the device currently has a network connection.
 */
public final class MeaConnectionManager {

    private static volatile MeaConnectionManager sInstance;

    private MeaConnectionManager() {
    }

    public static MeaConnectionManager getInstance() {
        if (sInstance == null) {
            synchronized (MeaConnectionManager.class) {
                if (sInstance == null) {
                    sInstance = new MeaConnectionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * True when the active network is connected or connecting. Without a context or a
     * connectivity service the device counts as offline.
     */
    public boolean isNetworkConnected() {
        Context context = Main.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
