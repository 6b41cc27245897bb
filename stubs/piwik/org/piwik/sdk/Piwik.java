/*
 * Stand-in for the Piwik Android SDK (org.piwik.sdk), an analytics service that is not served.
 * Trackers made here send their hits to the tracker's server address; the user's opt-out is kept
 * in this SDK's settings on the device and stops all tracking.
 */
package org.piwik.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Piwik {
    private static final String PREFS = "org.piwik.sdk";
    private static final String OPT_OUT = "tracker.optout";

    /** Kept as a setting only: the trackers use the platform's connections. */
    public static boolean usingTlsModification;

    private static Piwik sInstance;
    private final Context mContext;

    private Piwik(Context application) {
        mContext = application;
    }

    /** One instance per application (a host that starts the application anew, as each test does, gets a new one). */
    public static synchronized Piwik getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new Piwik(application);
        }
        return sInstance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(this, config);
    }

    /** While opted out, trackers drop every hit; kept across restarts. */
    public void setOptOut(boolean optOut) {
        preferences().edit().putBoolean(OPT_OUT, optOut).apply();
    }

    public boolean isOptOut() {
        return preferences().getBoolean(OPT_OUT, false);
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
