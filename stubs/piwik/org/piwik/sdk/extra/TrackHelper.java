/*
 * Stand-in for the Piwik Android SDK's builder of hits (org.piwik.sdk.extra.TrackHelper): screen
 * hits with a path, a title and screen-scope variables, plus visit-scope variables set once.
 */
package org.piwik.sdk.extra;

import org.piwik.sdk.TrackMe;

public class TrackHelper {
    private CustomVariables mVisitVariables;

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper visitVariables(CustomVariables visitVariables) {
        mVisitVariables = visitVariables;
        return this;
    }

    public Screen screen(String path) {
        return new Screen(this, path);
    }

    public static class Screen {
        private final TrackHelper mHelper;
        private final String mPath;
        private final CustomVariables mVariables = new CustomVariables();
        private String mTitle;

        Screen(TrackHelper helper, String path) {
            mHelper = helper;
            mPath = path;
        }

        public Screen variable(int index, String name, String value) {
            mVariables.put(index, name, value);
            return this;
        }

        public Screen title(String title) {
            mTitle = title;
            return this;
        }

        public TrackMe build() {
            if (mPath == null) {
                return null;
            }
            TrackMe trackMe = new TrackMe()
                    .set("url", mPath.startsWith("/") ? mPath : "/" + mPath)
                    .set("action_name", mTitle)
                    .set("cvar", mVariables.toString());
            if (mHelper.mVisitVariables != null) {
                trackMe.set("_cvar", mHelper.mVisitVariables.toString());
            }
            return trackMe;
        }
    }
}
