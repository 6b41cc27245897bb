/*
 * Stand-in for the Sentry Android client (com.joshdholtz.sentry), a crash reporting service that
 * is not served. It keeps breadcrumbs and captured events in memory on this device and sends each
 * event to the Sentry server of the DSN in the setting sentry.dsn (a server of this machine; none
 * is set: nothing is sent). Only the members the app calls are here.
 */
package com.joshdholtz.sentry;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Sentry {
    private static final String TAG = "Sentry";
    private static final int MAX_KEPT = 100;

    /** Kept as a setting only: nothing is sent, so there is no connection to modify. */
    public static boolean usingTlsModification;

    private static String sDsn;
    private static Context sContext;
    private static SentryEventCaptureListener sCaptureListener;
    private static final List<JSONObject> sBreadcrumbs = new ArrayList<>();
    private static final List<JSONObject> sEvents = new ArrayList<>();

    public static void init(Context context, String dsn) {
        sContext = context.getApplicationContext();
        sDsn = dsn;
    }

    public static void setCaptureListener(SentryEventCaptureListener listener) {
        sCaptureListener = listener;
    }

    public static void addBreadcrumb(String category, String message) {
        JSONObject crumb = new JSONObject();
        try {
            crumb.put("timestamp", System.currentTimeMillis() / 1000L);
            crumb.put("category", category);
            crumb.put("message", message);
        } catch (JSONException e) {
            return;
        }
        keep(sBreadcrumbs, crumb);
    }

    public static void addNavigationBreadcrumb(String category, String from, String to) {
        JSONObject crumb = new JSONObject();
        try {
            crumb.put("timestamp", System.currentTimeMillis() / 1000L);
            crumb.put("type", "navigation");
            crumb.put("category", category);
            JSONObject data = new JSONObject();
            data.put("from", from);
            data.put("to", to);
            crumb.put("data", data);
        } catch (JSONException e) {
            return;
        }
        keep(sBreadcrumbs, crumb);
    }

    /** Runs the capture listener, then keeps the event with the breadcrumbs recorded so far. */
    public static void captureEvent(SentryEventBuilder builder) {
        if (sCaptureListener != null) {
            builder = sCaptureListener.beforeCapture(builder);
            if (builder == null) {
                return;
            }
        }
        JSONObject event = builder.event;
        try {
            event.put("event_id", UUID.randomUUID().toString().replace("-", ""));
            event.put("timestamp", System.currentTimeMillis() / 1000L);
            synchronized (sBreadcrumbs) {
                event.put("breadcrumbs", new org.json.JSONArray(sBreadcrumbs));
            }
        } catch (JSONException e) {
            // the event is kept without them
        }
        keep(sEvents, event);
        Log.i(TAG, "event kept locally: " + event.optString("level") + " " + event.optString("message"));
        send(event, System.getProperty("sentry.dsn"));
    }

    /** Posts the event to the store endpoint of the DSN (https://key:secret@host/path/project), off the caller's thread. */
    private static void send(final JSONObject event, final String dsn) {
        if (dsn == null || dsn.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                URI uri = URI.create(dsn);
                String[] keys = uri.getUserInfo().split(":");
                String path = uri.getPath();
                int slash = path.lastIndexOf('/');
                URL store = new URL(uri.getScheme(), uri.getHost(), uri.getPort(),
                        path.substring(0, slash) + "/api/" + path.substring(slash + 1) + "/store/");
                HttpURLConnection connection = (HttpURLConnection) store.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-Sentry-Auth", "Sentry sentry_version=7, sentry_key=" + keys[0]
                        + (keys.length > 1 ? ", sentry_secret=" + keys[1] : ""));
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(event.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                connection.disconnect();
                Log.i(TAG, "event sent: " + status);
            } catch (Exception e) {
                Log.w(TAG, "event not sent: " + e);
            }
        }, "sentry-sender").start();
    }

    private static void keep(List<JSONObject> list, JSONObject item) {
        synchronized (list) {
            if (list.size() >= MAX_KEPT) {
                list.remove(0);
            }
            list.add(item);
        }
    }

    public interface SentryEventCaptureListener {
        SentryEventBuilder beforeCapture(SentryEventBuilder builder);
    }

    public enum SentryEventLevel {
        FATAL("fatal"), ERROR("error"), WARNING("warning"), INFO("info"), DEBUG("debug");

        private final String value;

        SentryEventLevel(String value) {
            this.value = value;
        }
    }

    public static class SentryEventBuilder {
        private final JSONObject event = new JSONObject();
        private final JSONObject tags = new JSONObject();

        public SentryEventBuilder() {
            try {
                event.put("tags", tags);
                event.put("level", SentryEventLevel.ERROR.value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public SentryEventBuilder setMessage(String message) {
            try {
                event.put("message", message);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public SentryEventBuilder setLevel(SentryEventLevel level) {
            try {
                event.put("level", level.value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /** The event's tags; the caller adds to them in place. */
        public JSONObject getTags() throws JSONException {
            return tags;
        }
    }
}
