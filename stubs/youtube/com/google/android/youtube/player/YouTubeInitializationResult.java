/*
 * Stand-in for the YouTube Android Player API's failure reason
 * (com.google.android.youtube.player.YouTubeInitializationResult).
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    INVALID_APPLICATION_SIGNATURE_OR_DEVELOPER_KEY("The video player could not start: no developer key.");

    private final String mMessage;

    YouTubeInitializationResult(String message) {
        mMessage = message;
    }

    /**
     * requestCode is ignored, and the dialog only shows the message with an OK button.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
