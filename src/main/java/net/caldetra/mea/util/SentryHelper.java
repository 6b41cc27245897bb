/*
 * Helpers for building breadcrumb text, with the category names collected in Categories.
 * prepareBreadCrumbMsg and generateBreadCrumbContent work on single strings and arrays.
 * BreadCrumbBuilder collects messages through chained add and clear calls and joins them in build.
 */
package net.caldetra.mea.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class SentryHelper {

    private static final String TAG = "SentryHelper";
    /**
     * Holds only compile-time constants, so the names are read without an instance even though the
     * class is inner.
     */
    public final class Categories {
        public static final String NETWORK = "Network";
        public static final String NAVIGATION = "Navigation";
        public static final String SYNC = "Sync";
        public static final String IMPORTS = "Imports";
        public static final String LIFE_CYCLE = "LifeCycle";
        public static final String APPLICATION = "Application";
        public static final String DEEPLINK = "Deeplink";
        public static final String USER = "User";
        public static final String APP_START = "AppStart";
        public static final String CONV_SYNC = "ConventionSync";
        public static final String MEA_CONTEXT = "MeaContext";
    }

    @NonNull
    public static String prepareBreadCrumbMsg(@NonNull String msg) {
        // Appends one newline, so "Sync" becomes "Sync\n".
        return msg + "\n";
    }

    @NonNull
    public static String generateBreadCrumbContent(@NonNull String[] breadCrumbMsg) {

        // An empty array gives an empty string. Otherwise each element is followed by a newline,
        // the last one included, because i stays below length inside the loop: {"a","b"} gives
        // "a\nb\n".
        if(breadCrumbMsg.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < breadCrumbMsg.length; i++) {
            builder.append(breadCrumbMsg[i]);
            if(i < breadCrumbMsg.length) builder.append("\n");
        }
        return builder.toString();
    }

    public static class BreadCrumbBuilder implements BreadCrumbMsgBuilder {

        private List<String> breadCrumbMsgList;

        public BreadCrumbBuilder() {
            breadCrumbMsgList = new ArrayList<>();
        }

        @Override
        public String build() {
            StringBuilder builder = new StringBuilder();
            // Joins the same way as generateBreadCrumbContent: every entry, the last included,
            // ends with a newline, and an empty list gives "".
            for (int i = 0; i < breadCrumbMsgList.size(); i++) {
                builder.append(breadCrumbMsgList.get(i));
                if(i < breadCrumbMsgList.size()) builder.append("\n");
            }
            return builder.toString();
        }

        @Override
        public BreadCrumbBuilder add(String breadCrumbMsg) {
            // Returns this so calls chain; entries keep insertion order and duplicates are kept.
            breadCrumbMsgList.add(breadCrumbMsg);
            return this;
        }

        @Override
        public BreadCrumbBuilder clear() {
            breadCrumbMsgList.clear();
            return this;
        }
    }
}
