/*
 * Stand-in for the Piwik Android SDK's custom variables (org.piwik.sdk.extra.CustomVariables):
 * numbered name/value slots, written as the JSON the tracking protocol uses.
 */
package org.piwik.sdk.extra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomVariables {
    private final JSONObject mVars = new JSONObject();

    public CustomVariables put(int index, String name, String value) {
        if (index > 0 && name != null && value != null) {
            try {
                mVars.put(String.valueOf(index), new JSONArray().put(name).put(value));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return mVars.toString();
    }
}
