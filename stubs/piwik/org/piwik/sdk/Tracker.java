/*
 * Stand-in for the Piwik Android SDK's tracker (org.piwik.sdk.Tracker). Each hit gets the site id
 * and a timestamp and is queued; a background thread sends the queue to the server address of the
 * tracker's settings (one GET of the tracking API per hit), then waits the dispatch interval
 * before sending what came meanwhile. Hits that could not be sent stay queued for the next round.
 */
package org.piwik.sdk;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "PiwikTracker";
    private static final int MAX_KEPT = 500;

    private final Piwik mPiwik;
    private final TrackerConfig mConfig;
    private final List<TrackMe> mQueue = new ArrayList<>();
    private long mDispatchInterval = 120000L;
    private Thread mDispatcher;

    Tracker(Piwik piwik, TrackerConfig config) {
        mPiwik = piwik;
        mConfig = config;
    }

    /** Milliseconds between two rounds of sending. */
    public Tracker setDispatchInterval(long dispatchInterval) {
        mDispatchInterval = dispatchInterval;
        return this;
    }

    public Tracker track(TrackMe trackMe) {
        if (mPiwik.isOptOut()) {
            return this;
        }
        trackMe.set("idsite", String.valueOf(mConfig.siteId));
        trackMe.set("rec", "1");
        trackMe.set("_idts", String.valueOf(System.currentTimeMillis() / 1000L));
        synchronized (mQueue) {
            if (mQueue.size() >= MAX_KEPT) {
                mQueue.remove(0);
            }
            mQueue.add(trackMe);
            if (mDispatcher == null) {
                mDispatcher = new Thread(this::dispatch, "piwik-dispatcher");
                mDispatcher.setDaemon(true);
                mDispatcher.start();
            }
        }
        return this;
    }

    private void dispatch() {
        while (true) {
            List<TrackMe> round;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    mDispatcher = null;
                    return;
                }
                round = new ArrayList<>(mQueue);
                mQueue.clear();
            }
            for (int i = 0; i < round.size(); i++) {
                if (!send(round.get(i))) {
                    synchronized (mQueue) {
                        mQueue.addAll(0, round.subList(i, round.size()));
                    }
                    break;
                }
            }
            try {
                Thread.sleep(mDispatchInterval);
            } catch (InterruptedException e) {
                synchronized (mQueue) {
                    mDispatcher = null;
                }
                return;
            }
        }
    }

    private boolean send(TrackMe trackMe) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : trackMe.params.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(mConfig.apiUrl + query).openConnection();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status < 500;
        } catch (Exception e) {
            Log.w(TAG, "hit not sent: " + e);
            return false;
        }
    }
}
