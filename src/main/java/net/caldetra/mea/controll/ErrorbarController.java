/*
 * Shows a short colored message bar that slides down from above the title bar, then slides back
 * out, optionally hiding itself after a delay. Callers chain setText, setType and setView on the
 * shared instance and then call show. Show does nothing unless a view, a non-empty text and a
 * nonzero color are all set. When the slide-out ends, its listener hides the view and clears text,
 * color and view, so each message must be configured again before the next show.
 */
package net.caldetra.mea.controll;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ErrorbarController {
    /**
     * Chooses the background color in setType: warning maps to the warning color resource and
     * error to the fail color resource.
     */
    public static enum eType {
        warning,
        error
    }

    /**
     * Created lazily by getInstance. The constructor reads the current activity's resources, so
     * the first call needs an activity in place.
     */
    private static volatile ErrorbarController sInstance;

    /**
     * Milliseconds the bar stays visible before an auto-hide starts the slide-out.
     */
    private static final int DISPLAY_TIME = 2200;
    private static final int ANIMATION_DURATION = 200;

    private String mText;
    /**
     * Zero means no color is chosen. Show checks for it, and releaseData resets it.
     */
    private int mColor = 0;

    private boolean mAutoHide = false;
    private boolean mIsShowing = false;

    private MeaRegularTextView mErrorbar;

    private Handler mHideHandler;
    private Runnable mHideRunnable;

    /**
     * Built in initAnimations from the title bar height and reused by every show and hide.
     */
    private static TranslateAnimation sErrorIn;
    private static TranslateAnimation sErrorOut;


    public static synchronized ErrorbarController getInstance(){
        if(sInstance == null){
            synchronized(ErrorbarController.class){
                if(sInstance == null){
                    sInstance = new ErrorbarController();
                }
            }
        }
        return sInstance;
    }

    private ErrorbarController(){
        initAnimations();
    }

    private boolean initAnimations(){
        try{
            // Both animations move by the title bar height. With the negative top margin set in
            // show and a height of 48 px, slide-in draws the bar from -96 down to 0, and slide-out
            // draws it from 0 back up to -96.
            final float titleBarHeight = Controller.getInstance().getCurrentActivity().getResources().getDimension(R.dimen.titleBarHeight);

            sErrorIn = new TranslateAnimation(0.0f, 0f, -titleBarHeight, titleBarHeight);
            sErrorOut = new TranslateAnimation(0f, 0f, titleBarHeight, -titleBarHeight);

            sErrorIn.setDuration(ANIMATION_DURATION);
            sErrorOut.setDuration(ANIMATION_DURATION);

            // Fill-after keeps the translated position once an animation ends; without it the bar
            // would jump back to its layout position one bar height above the top.
            sErrorIn.setFillAfter(true);
            sErrorOut.setFillAfter(true);
            sErrorOut.setAnimationListener(new TranslateAnimation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden only if one is still set, but releaseData runs either
                    // way.
                    if(mErrorbar != null){
                        mErrorbar.setVisibility(View.GONE);
                        mIsShowing = false;
                    }
                    releaseData();
                }
            });
        }catch(Exception e){
            return false;
        }
        return true;
    }

    public ErrorbarController setText(String text){
        mText = text;
        return this;
    }

    /**
     * Resolves the color at once from the current activity; switching on a null type throws.
     */
    public ErrorbarController setType(eType type){
        final BasicActivity activity = Controller.getInstance().getCurrentActivity();
        switch(type){
            case warning:
                mColor = activity.getResources().getColor(R.color.warningColor);
                break;
            case error:
                mColor = activity.getResources().getColor(R.color.failColor);
                break;
        }
        return this;
    }

    public ErrorbarController setAutohide(boolean hide){
        mAutoHide = hide;
        return this;
    }

    public ErrorbarController setView(MeaRegularTextView view){
        mErrorbar = view;
        return this;
    }

    public void show(){
        // If any of the four is missing the call is ignored, for example after a previous
        // slide-out has cleared the fields.
        if(mErrorbar != null && mText != null &&! mText.isEmpty() && mColor != 0){
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mErrorbar.getLayoutParams();
            // A negative top margin of one title bar height puts the layout position just above
            // the top; the slide-in offset brings the bar into view.
            params.setMargins(0, (int)-Controller.getInstance().getCurrentActivity().getResources().getDimension(R.dimen.titleBarHeight), 0, 0);
            mErrorbar.setLayoutParams(params);
            mErrorbar.setVisibility(View.VISIBLE);
            mErrorbar.setBackgroundColor(mColor);
            mErrorbar.setText(mText);
            mErrorbar.setTextColor(Controller.getInstance().getCurrentActivity().getResources().getColor(android.R.color.white));
            mErrorbar.startAnimation(sErrorIn);
            mErrorbar.bringToFront();

            mIsShowing = true;
            // Cancels any pending auto-hide from an earlier show, so an older timer cannot cut
            // this message short.
            if(mHideHandler != null){
                mHideHandler.removeCallbacks(mHideRunnable);
                mHideHandler = null;
                mHideRunnable = null;
            }
            if(mAutoHide){
                // The Handler binds to the calling thread's looper, so show must run on a looper
                // thread, normally the UI thread.
                mHideHandler = new Handler();
                mHideRunnable = new Runnable(){

                    @Override
                    public void run() {
                        hide();
                    }
                };
                mHideHandler.postDelayed(mHideRunnable, DISPLAY_TIME);
            }
        }

    }

    public boolean isShowing(){
        return mIsShowing;
    }

    /**
     * Only starts the slide-out; visibility, mIsShowing and the fields change when that animation
     * ends.
     */
    public void hide(){
        if(mErrorbar != null){
            mErrorbar.startAnimation(sErrorOut);
        }
    }

    /**
     * After this runs, show needs a fresh text, type and view.
     */
    private void releaseData(){
        mText = null;
        mColor = 0;
        mErrorbar = null;
        mIsShowing = false;
    }
}
