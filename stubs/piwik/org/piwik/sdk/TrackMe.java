/*
 * Stand-in for the Piwik Android SDK's hit (org.piwik.sdk.TrackMe): the query parameters of one
 * tracking request, built by TrackHelper and kept by Tracker.
 */
package org.piwik.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackMe {
    final Map<String, String> params = new LinkedHashMap<>();

    public TrackMe set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
