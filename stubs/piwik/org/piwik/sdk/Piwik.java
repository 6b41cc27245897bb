/*
 * Stand-in for the Piwik Android SDK (org.piwik.sdk), an analytics service that is not served.
 * Trackers made here keep their hits on this device and send nothing anywhere.
 */
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    /** Kept as a setting only: nothing is sent, so there is no connection to modify. */
    public static boolean usingTlsModification;

    private static Piwik sInstance;
    private final Context mContext;

    private Piwik(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Piwik getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Piwik(context);
        }
        return sInstance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(mContext, config);
    }
}
