package net.caldetra.mea.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * Base of the app's activity: holds the drawer with the screen container (mainView) and the side
 * menu (nav_view), hands the back button to the screen that registered for it and remembers
 * whether the instance state was saved, after which no fragment transaction may be committed.
 */
public abstract class BasicActivity extends AppCompatActivity {
    private static final String TAG = BasicActivity.class.getSimpleName();

    /**
     * The screen that handles the back button itself; it registers when it shows and removes
     * itself when it leaves.
     */
    private BackButtonListener mBackButtonListener;
    private boolean mActivityStateIsSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityStateIsSaved = false;

        // Code run from onCreate on (fragments, the push registration) reads the current activity
        // from the Controller, which the lifecycle callback only sets on resume.
        Controller.getInstance().setCurrentActivity(this);

        setContentView(R.layout.activity_main);

        Controller.getInstance().saveDisplayAttributes(this);
        ViewController.getInstance().init(getSupportFragmentManager(), this);

        // A restored activity already holds a menu fragment in nav_view; it becomes the instance.
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.nav_view);
        if (menu == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_view, MainMenuFragment.getInstance())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityStateIsSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mActivityStateIsSaved = true;
    }

    public boolean isActivityStateIsSaved() {
        return mActivityStateIsSaved;
    }

    /**
     * Called when the activity can take fragment transactions again before onResume, e.g. when a
     * new intent or an activity result arrives.
     */
    public void resetActivityStateIsSaved() {
        mActivityStateIsSaved = false;
    }

    public void setBackButtonListener(BackButtonListener listener) {
        mBackButtonListener = listener;
    }

    /**
     * Only the registered listener is removed; a screen that took over since stays.
     */
    public void removeBackButtonListener(BackButtonListener listener) {
        if (mBackButtonListener == listener) {
            mBackButtonListener = null;
        }
    }

    /**
     * An open menu is closed first. Otherwise the registered screen decides, and without one
     * the default back navigation runs.
     */
    @Override
    public void onBackPressed() {
        if (ViewController.getInstance().isMenuOpen()) {
            ViewController.getInstance().closeMenu();
        } else if (mBackButtonListener != null) {
            mBackButtonListener.backButtonPressed();
        } else {
            handleBackButton();
        }
    }

    /**
     * The default back navigation: pops the back stack, or leaves the activity when it is empty.
     * Skipped once the state is saved, where popping would throw.
     */
    public void handleBackButton() {
        if (isDestroyed() || mActivityStateIsSaved) {
            Log.w(TAG, "back navigation skipped, activity state saved");
            return;
        }
        super.onBackPressed();
    }

    public void menuButtonClick(View targetView) {
        ViewController.getInstance().menuButtonClick(targetView);
    }
}
