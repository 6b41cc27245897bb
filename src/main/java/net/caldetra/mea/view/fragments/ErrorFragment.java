/*
 * Error screen that shows a toast and then, after REDIRECT_TO_START_TIME (2500 ms), moves on to
 * one of three screens. The constructors decide whether the target is the convention overview.
 * onResume sets mRedirectToStartPage when a user is logged in and the overview is not wanted, then
 * starts the timer that onCreateView built. onPause cancels that timer. onFinish reads both flags
 * to pick the target, so the flags must be settled before the timer starts.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;

public class ErrorFragment extends MeaFragment {

    private static final String TAG = "ErrorFragment";
    /**
     * Used both as the total duration and as the tick interval. onTick is empty, so only onFinish
     * does any work.
     */
    private static final long REDIRECT_TO_START_TIME = 2500;

    private CountDownTimer mTransitionTimer;
    private String mName;
    private boolean mRedirectToConventionPage;
    private boolean mRedirectToStartPage;

    public ErrorFragment(){
        super();
        this.mRedirectToConventionPage = false;
        this.mRedirectToStartPage = false;
    }

    public ErrorFragment(boolean redirectToConventionPage){
        this.mRedirectToConventionPage = redirectToConventionPage;
        this.mRedirectToStartPage = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        final View rootView = inflater.inflate(R.layout.error_fragment, container, false);
        rootView.setBackgroundColor(mColors.getBackgroundColor());

        // Built here but started only in onResume. That means onCreateView must run before
        // onResume starts or onPause cancels it.
        mTransitionTimer = new CountDownTimer(REDIRECT_TO_START_TIME, REDIRECT_TO_START_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The convention flag wins: clear the convention and show the overview. Otherwise
                // a guest (start flag false) also gets the convention cleared and goes to the
                // splash screen. A logged-in user keeps the convention and lands on
                // DashboardFragment.
                if(mRedirectToConventionPage) {
                    mGlobalPreferences.clearConventionHistory();
                    mGlobalPreferences.setCurrentConvention("");
                    mViewController.changeFragment(new ConventionOverviewFragment(), false, false);
                }else if(!mRedirectToStartPage){
                    mGlobalPreferences.clearConventionHistory();
                    mGlobalPreferences.setCurrentConvention("");
                    mViewController.changeFragment(new SplashscreenGlobalFragment(), false, false);
                }else{
                    mViewController.changeFragment(new DashboardFragment(), false, false);
                }
            }
        };

        return rootView;
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume");
        mViewController.closeMenu();

        disableBackButton();
        disableRightMultiPurposeButton();
        disableLeftMultiPurposeButton();
        disableMenuButton();

        // Example: a logged-in user with a fragment made by the no-argument constructor gets
        // mRedirectToStartPage = true, so onFinish opens DashboardFragment.
        if(UserManager.INSTANCE.isLoggedIn() && !mRedirectToConventionPage){
            mRedirectToStartPage = true;
        }else if(mRedirectToConventionPage){
            // Only the localization and the current convention are reset here. onFinish clears the
            // convention history later.
            L.resetLocalization();
            GlobalPreferences.getInstance().setCurrentConvention("");
        }

        // Started on every resume. Because onPause cancels it, coming back restarts the full 2500
        // ms.
        mTransitionTimer.start();

        if(mRedirectToConventionPage) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.errorConvention), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        mTransitionTimer.cancel();
        super.onPause();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        this.mName = mName;
    }
}
