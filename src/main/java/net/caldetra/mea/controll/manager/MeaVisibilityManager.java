/*
 * Tracks whether the app has left the foreground and for how long. A Timer polls on its own
 * thread, comparing the package of the running task's top activity with the app's own package and
 * storing the result in a volatile flag. Separately, callers stamp leave and return times with
 * startBackgroundCheckTimer and stopBackgroundCheckTimer, and checkForTimeInBackground uses the
 * gap to run return-from-background work and, when enabled, to reset the screen to login. One
 * lazily created instance holds all of this state.
 */
package net.caldetra.mea.controll.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.LoginFragment;

/**
 * Manager to check visibility, for example:
 * You have 1 activity and background gets detected.
 * When user leaves app because of homebutton press or hint at push notification
 * We need to detect the time on resume.
 */

public class MeaVisibilityManager {
    private static final long BACKGROUND_CHECK_TIME = 5000L;
    /**
     * Gaps up to 2 s count as switching between screens, not as leaving the app; gaps beyond
     * BACKGROUND_RESET_TIME (10 min) may trigger the login reset.
     */
    private static final long ACTIVITY_TRANSITION_TIME = 2000L;
    private static final long BACKGROUND_RESET_TIME = 600000L;
    private volatile boolean mIsInBackground;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private TimerTask mBackgroundCheckTask;
    private Timer mBackgroundCheckTimer;
    /**
     * Gates only the login reset in checkForTimeInBackground; the return-from-background tasks run
     * regardless.
     */
    private static boolean BACKGROUND_CODE_ENABLED = false;

    private static MeaVisibilityManager sInstance;

    public static MeaVisibilityManager getInstance() {
        if (sInstance == null) {
            sInstance = new MeaVisibilityManager();
        }
        return sInstance;
    }

    private MeaVisibilityManager() {
    }

    public boolean isBackgroundCheckRunning() {
        return mBackgroundCheckTask != null && mBackgroundCheckTimer != null;
    }

    public boolean isInBackGround() {
        return mIsInBackground;
    }

    /**
     * Returns 0 until both stamps are set; e.g. leaving at 10 000 ms and returning at 13 500 ms
     * gives 3 500.
     */
    public long getTimeInBackground() {
        long timeInBackground = 0;
        if (mEndTime != 0 && mStartTime != 0) {
            timeInBackground = mEndTime - mStartTime;
        }
        return timeInBackground;
    }

    public void startBackgroundCheckTimer() {
        mStartTime = System.currentTimeMillis();
    }

    public void stopBackgroundCheckTimer() {
        mEndTime = System.currentTimeMillis();
    }

    public void checkForTimeInBackground() {
        long time = getTimeInBackground();
        // With that 3 500 ms gap, 3 500 > 2 000 counts as a real return. The log divides by 1000
        // as longs first, so it prints 3.0 rather than 3.5.
        if (time > ACTIVITY_TRANSITION_TIME) {
            Log.d("Detection", "***************** App Back From Background *****************" +
                    "\nApp Was In Background For: " + Float.toString(time / 1000L) + " Seconds" +
                    "\n************************************************************");
            backFromBackgroundTasks();
            if (time > BACKGROUND_RESET_TIME && BACKGROUND_CODE_ENABLED) {
                Log.d("Detection", "*** App Was Too Long in Background - Reset Entry Point ***");
                BasicActivity actvitiy = Controller.getInstance().getCurrentActivity();
                // The reset only happens when the current activity has a mainView container;
                // otherwise nothing is replaced.
                RelativeLayout mainView = actvitiy.findViewById(R.id.mainView);
                if (mainView != null) {
                    LoginFragment login = new LoginFragment();
                    FragmentTransaction transaction = actvitiy.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainView, login);
                    ViewController.getInstance().performFragmentTransaction(transaction);
                }
            }
        }
    }

    public void startAppVisibilityTask() {
        mBackgroundCheckTask = new TimerTask() {
            @Override
            public void run() {
                BasicActivity activity = Controller.getInstance().getCurrentActivity();
                ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single most recent task is examined; an empty result leaves the flag
                // unchanged.
                List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(1);
                if (!taskinfo.isEmpty()) {
                    ComponentName componentInfo = taskinfo.get(0).topActivity;
                    mIsInBackground = !componentInfo.getPackageName().equals(activity.getApplicationContext().getPackageName());
                }

            }
        };
        mBackgroundCheckTimer = new Timer();
        // The first check runs at once (delay 0), then repeats every BACKGROUND_CHECK_TIME on the
        // Timer thread, which is why the flag is volatile.
        mBackgroundCheckTimer.schedule(mBackgroundCheckTask, 0, BACKGROUND_CHECK_TIME);
    }

    public void endAppVisibilityTask() {
        // The flag is cleared before cancelling, so callers see the app as in the foreground once
        // checking stops.
        mIsInBackground = false;
        if (mBackgroundCheckTask != null) {
            mBackgroundCheckTask.cancel();
        }
        if (mBackgroundCheckTimer != null) {
            mBackgroundCheckTimer.cancel();
        }
    }

    private void backFromBackgroundTasks() {
        //Keep the missed notification counter
        GlobalPreferences.getInstance().setNotificationKeepMissedCounter(true);
        //Check for new version
        UpdateManager.INSTANCE.checkVersion();
    }
}
