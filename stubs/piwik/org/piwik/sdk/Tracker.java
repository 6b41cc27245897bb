/*
 * Stand-in for the Piwik Android SDK's tracker (org.piwik.sdk.Tracker). Each hit gets the site id
 * and a timestamp and is kept in a local queue; nothing is dispatched to the server.
 */
package org.piwik.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private static final String TAG = "PiwikTracker";
    private static final int MAX_KEPT = 500;

    private final Context mContext;
    private final TrackerConfig mConfig;
    private final List<TrackMe> mQueue = new ArrayList<>();
    private long mDispatchInterval;

    Tracker(Context context, TrackerConfig config) {
        mContext = context;
        mConfig = config;
    }

    /** Stored only: the queue is never sent. */
    public Tracker setDispatchInterval(long dispatchInterval) {
        mDispatchInterval = dispatchInterval;
        return this;
    }

    public Tracker track(TrackMe trackMe) {
        trackMe.set("idsite", String.valueOf(mConfig.siteId));
        trackMe.set("rec", "1");
        trackMe.set("_idts", String.valueOf(System.currentTimeMillis() / 1000L));
        synchronized (mQueue) {
            if (mQueue.size() >= MAX_KEPT) {
                mQueue.remove(0);
            }
            mQueue.add(trackMe);
        }
        Log.d(TAG, "hit kept locally: " + trackMe);
        return this;
    }
}
