/*
 * Gives list rows a press highlight. getView attaches a touch listener to the passed view that
 * animates its background from colorFrom to a 10% darker colorTo on press, and back again on
 * release, cancel or an outside touch. Both colours start as MeaColor's lighter background;
 * setBackgroundColor sets a new base and derives the darker target from it. getView dereferences
 * convertView, so it needs a non-null view, and it returns null rather than a row.
 */
package net.caldetra.mea.view.adapter;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.caldetra.mea.util.MeaColor;

public abstract class MeaBaseAdapter extends BaseAdapter {
    private static final String TAG = "MeaBaseAdapter";

    /**
     * Both colours start equal, so a press shows no change until setBackgroundColor or
     * useDefaultBackgroundColor derives a darker colorTo.
     */
    int colorFrom = MeaColor.getInstance().getLighterBackgroundColor();
    int colorTo = MeaColor.getInstance().getLighterBackgroundColor();

    /**
     * Set on press and cleared when the reverse animation ends.
     */
    private boolean colorIsChanging = false;
    private boolean useParent = false;
    private boolean isReversing = false;

    public MeaBaseAdapter() {
    }

    /**
     * Lowers the HSV value by 10% and keeps alpha; for example, value 0.8 becomes 0.72 while hue
     * and saturation stay the same.
     */
    public void setBackgroundColor(int specialBG) {
        this.colorFrom = specialBG;
        float[] hsv = new float[3];
        Color.colorToHSV(colorFrom, hsv);
        hsv[2] *= 0.9f;
        this.colorTo = Color.HSVToColor(Color.alpha(colorFrom), hsv);
    }

    /**
     * Derives colorTo from whatever colorFrom currently holds, leaving colorFrom unchanged.
     */
    public void useDefaultBackgroundColor(){
        float[] hsv = new float[3];
        Color.colorToHSV(colorFrom, hsv);
        hsv[2] *= 0.9f;
        this.colorTo = Color.HSVToColor(Color.alpha(colorFrom), hsv);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // One 250 ms animator is created per getView call and shared by every touch event on that
        // view.
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);

        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                // Actions not listed, such as moves, change nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        colorIsChanging = true;

                        // Each ACTION_DOWN replaces the update listener on the same animator.
                        colorAnimation.removeAllUpdateListeners();
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                v.setBackgroundColor((int) animator.getAnimatedValue());
                            }
                        });

                        colorAnimation.start();

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        isReversing = true;

                        // Plays back from the current point towards colorFrom. The update listener
                        // added on press stays attached, because removeAllListeners below only
                        // clears lifecycle listeners.
                        colorAnimation.reverse();
                        colorAnimation.removeAllListeners();
                        // Added after reverse() has started, but it still receives this run's end
                        // event.
                        colorAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isReversing = false;
                                colorIsChanging = false;
                                // Calls the adapter's own setter, which recomputes colorTo from
                                // the unchanged colorFrom, so the colours stay the same.
                                setBackgroundColor(colorFrom);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        break;
                }

                // Returns false so the touch is not consumed and the view's click handling still
                // runs.
                return false;
            }
        });

        return null;
    }
}
