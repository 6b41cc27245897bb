/*
 * Shows a loading screen with a progress circle, tinted with the separator color, and an optional
 * line of text. The text lives in a static field, so every instance shares it, and getInstance
 * hands out one cached instance. While the fragment is started, it disables the slide-out menu and
 * registers itself to absorb back presses. onDestroy clears the text, re-enables the menu and
 * removes the back listener.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class LoadingIndicatorFragment extends MeaFragment implements BackButtonListener
{
    private static final String TAG = "LoadingIndicator";
    /**
     * Created on the first getInstance call and returned by later calls, whose text argument is
     * then not applied.
     */
    private static LoadingIndicatorFragment sInstance;
    /**
     * Shared across instances so a fragment built by the no-arg constructor still shows earlier
     * text; null or empty keeps the text view unchanged.
     */
    private static String sDisplayingText;

    public static LoadingIndicatorFragment getInstance(String pDisplayingText)
    {
        if (sInstance == null)
        {
            sInstance = new LoadingIndicatorFragment(pDisplayingText);
        }
        return sInstance;
    }

    public LoadingIndicatorFragment(String pDisplayingText)
    {
        // A null argument leaves any stored text as it is, which the no-arg constructor relies on.
        if (pDisplayingText != null)
        {
            sDisplayingText = pDisplayingText;
        }
    }

    /**
     * Used when the system recreates the fragment; the stored text stays.
     */
    public LoadingIndicatorFragment()
    {
        this(null);
    }

    @Override
    public View onCreateView(LayoutInflater pLayoutInflater, ViewGroup pViewGroup, Bundle pSavedInstanceState)
    {
        Log.e(TAG, "onCreateView");
        return pLayoutInflater.inflate(R.layout.loading_indicator, pViewGroup, false);
    }

    @Override
    public void onStart()
    {
        allowColoringStatusBarByParent = false;
        super.onStart();
        Log.e(TAG, "onStart");

        // The text view is only filled and made visible for non-empty text.
        if(sDisplayingText != null && !sDisplayingText.isEmpty()) {
            MeaRegularTextView vTextView = (MeaRegularTextView)getView().findViewById(R.id.loadingText);
            vTextView.setText(sDisplayingText);
            vTextView.setVisibility(View.VISIBLE);
        }

        if (getView() != null) {
            ((ProgressBar)getView().findViewById(R.id.loadingProgressCircle)).getIndeterminateDrawable().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        }

        mViewController.setSlideOutMenuEnabled(false);
        // hook into back navigation
        mActivity.setBackButtonListener(this);
    }

    @Override
    public void onDestroy()
    {
        Log.e(TAG, "onDestroy");
        // Clearing the shared text means a later instance shows no text unless new text is passed.
        sDisplayingText = null;

        // Undoes the menu and back-button changes made in onStart.
        mViewController.setSlideOutMenuEnabled(true);
        //release back button press
        mActivity.removeBackButtonListener(this);

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Log.e(TAG, "onResume");

        // Applies the same progress-circle tint as onStart.
        if (getView() != null) {
            ((ProgressBar)getView().findViewById(R.id.loadingProgressCircle)).getIndeterminateDrawable().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        }
        super.onResume();
    }

    @Override
    public void onStop()
    {
        Log.e(TAG, "onStop");
        super.onStop();
    }


    /**
     * Only changes the stored text; the text view picks it up on the next onStart.
     */
    public void updateDisplayingText(String pDisplayingText)
    {
        this.sDisplayingText = pDisplayingText;
    }
    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void setName(String name)
    {

    }

    /**
     * Back presses are consumed here without navigating, so the user cannot leave the loading
     * screen with the back button.
     */
    @Override
    public void backButtonPressed()
    {
        // do nothing
        Log.d(TAG, "do nothing");
    }
}
