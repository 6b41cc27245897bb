package net.caldetra.mea.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.manager.MeaVisibilityManager;

/**
 * Follows the app's activities: the resumed one becomes the Controller's current activity, and the
 * time between pausing and resuming tells MeaVisibilityManager how long the app was in the
 * background. While the user picks an image in another app, the app does not count as gone.
 */
public class ActivityCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Controller.getInstance().setCurrentActivity(activity);

        MeaVisibilityManager visibility = MeaVisibilityManager.getInstance();
        visibility.endAppVisibilityTask();
        if (Utils.isSelectingImg()) {
            Utils.setSelectingImg(false);
            return;
        }
        visibility.stopBackgroundCheckTimer();
        visibility.checkForTimeInBackground();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (Utils.isSelectingImg()) {
            return;
        }
        MeaVisibilityManager visibility = MeaVisibilityManager.getInstance();
        visibility.startBackgroundCheckTimer();
        visibility.startAppVisibilityTask();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
