/*
 * Gives a LinearLayout a resting background colour and darkens it briefly while it is touched. The
 * constructors read layout attributes to pick that colour: a tablet colour, a theme colour from
 * MeaColor, a plain android:background colour, or, when no background is declared, the parent's
 * colour once the view is attached. The overridden setBackgroundColor records the resting colour
 * in bgColor except while an animation is running. setOnClickListener adds a touch listener that
 * fades the background to a 10% darker shade on press and back on release, unless colour change is
 * disabled.
 */
package net.caldetra.mea.view.customViews;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

public class MeaLinearLayout extends LinearLayout{

    private static final String TAG = "MeaLinearLayout";

    /**
     * When false, touches leave the background unchanged; it is set from the changeColor attribute
     * and by the two toggles below.
     */
    private boolean changeColor = true;
    /**
     * bgColor is the resting colour that touch animations start from and return to, -1 until some
     * colour is set; darkerBgColor is recomputed on every touch event.
     */
    private int bgColor = -1, darkerBgColor = -1;
    private boolean isTablet = false;
    /**
     * These flags are true while an animation drives the background, so setBackgroundColor stops
     * recording its frames as the resting colour.
     */
    private boolean colorIsChanging = false;
    /**
     * Set when no background was declared, so onAttachedToWindow copies the parent's colour.
     */
    private boolean useParent = false;
    private boolean isReversing = false;

    /**
     * Reads no attributes, so isTablet and useParent stay false and no colour is chosen at
     * construction.
     */
    public MeaLinearLayout(Context context) {
        super(context);
    }

    public MeaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, 0);
    }

    public MeaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, defStyleAttr);
    }

    /**
     * defStyleRes goes to the superclass only; checkAttrs resolves attributes with a default style
     * resource of 0.
     */
    public MeaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, defStyleAttr);
    }

    public void disableColorChange(){
        changeColor = false;
    }

    public void enableColorChange(){
        changeColor = true;
    }

    /**
     * Priority: a tablet colour wins, then the theme flags in the order read below, then
     * android:background; with none of these the parent's colour is copied once attached.
     */
    private void checkAttrs(Context context, AttributeSet attrs, int defStyleAttr){
        int[] defStyleBg = new int[] { android.R.attr.background };
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MeaLayout,
                defStyleAttr, 0);
        TypedArray bgStyleAttr = context.obtainStyledAttributes(attrs, defStyleBg,
                defStyleAttr, 0);
        TypedArray colorChange  = context.obtainStyledAttributes(attrs, R.styleable.MeaColorChange,
                defStyleAttr, 0);

        boolean tabletColorSet = false;
        // A stored integer of -1 counts as "not set", so the tablet colour applies only when the
        // attribute holds another value.
        if (isTablet && attributes.getInt(R.styleable.MeaLayout_tabletBackgroundColor, -1) != -1) {
            setBackgroundColor(
                    attributes.getColor(R.styleable.MeaLayout_tabletBackgroundColor, -1));
            tabletColorSet = true;
        }
        // Equivalent to !tabletColorSet: runs on phones and on tablets that got no tablet colour.
        if (!isTablet || (isTablet && !tabletColorSet)) {
            if (attributes.getBoolean(R.styleable.MeaLayout_isLighterBackgroundColor, false)) {
                setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
            } else if (attributes.getBoolean(R.styleable.MeaLayout_isCorporateBackgroundColor, false)) {
                setBackgroundColor(MeaColor.getInstance().getCorporateBackgroundColor());
            } else if (attributes.getBoolean(R.styleable.MeaLayout_isCorporateContrastColor, false)) {
                setBackgroundColor(MeaColor.getInstance().getCorporateContrastColor());
            } else if (attributes.getBoolean(R.styleable.MeaLayout_isBackgroundColor, false)) {
                setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
            } else if (bgStyleAttr.getString(0) == null) {
                useParent = true;
            } else {
                Drawable bgDrawable = bgStyleAttr.getDrawable(0);
                // Only a plain colour background is recorded in bgColor; other drawables don't
                // change bgColor.
                if (bgDrawable instanceof ColorDrawable) {
                    setBackgroundColor(((ColorDrawable) bgDrawable).getColor());
                }
            }
        }
        // Read after the colour choice and defaulting to true, so a layout without the attribute
        // keeps touch feedback on.
        changeColor = colorChange.getBoolean(R.styleable.MeaColorChange_changeColor,  true);
        // Each TypedArray is recycled once its values are read.
        attributes.recycle();
        bgStyleAttr.recycle();
        colorChange.recycle();
    }

    @Override
    public void setBackgroundColor(int color){
        // Animation frames pass through here too; skipping them keeps bgColor at the resting
        // colour rather than a half-darkened one.
        if (!colorIsChanging && !isReversing){
            bgColor = color;
        }
        super.setBackgroundColor(color);
    }

    @Override
    public void setOnClickListener(final OnClickListener onClickListener){
        // The listener only adds visual feedback and returns false, so the event still reaches the
        // View's own handling and the click listener set below can fire.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (changeColor){
                    float[] hsv = new float[3];
                    Color.colorToHSV(bgColor, hsv);
                    // Scales brightness by 0.9 while hue, saturation and alpha stay, e.g. a value
                    // of 0.8 becomes 0.72.
                    hsv[2] *= 0.9f; // value component
                    darkerBgColor = Color.HSVToColor(Color.alpha(bgColor), hsv);
                    // A new 250 ms animator is built on every event, running from the resting
                    // colour to the darker one.
                    final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, darkerBgColor);
                    colorAnimation.setDuration(250);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Set before the animation starts so its frames don't overwrite
                            // bgColor.
                            colorIsChanging = true;
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    setBackgroundColor((int) animator.getAnimatedValue());
                                }

                            });
                            colorAnimation.start();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            isReversing = true;
                            // Reversing a fresh animator plays it from the darker colour back
                            // toward the resting one; when it ends, the listener clears both flags
                            // and reapplies bgColor.
                            colorAnimation.reverse();
                            colorAnimation.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isReversing = false;
                                    colorIsChanging = false;
                                    // With both flags cleared, this call records bgColor again and
                                    // shows the resting colour.
                                    setBackgroundColor(bgColor);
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
                    }
                    return false;
                }
                return false;
            }
        });
        super.setOnClickListener(onClickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is known only after attaching, so copying its colour waits until now; only a
        // ColorDrawable parent background is copied.
        if (getParent() != null && useParent){
            Drawable backg = ((View)getParent()).getBackground();
            if (backg instanceof ColorDrawable){
                int parentColor = ((ColorDrawable) backg).getColor();
                // Assigned directly as well, so the resting colour is updated even while a touch
                // animation has set the guard flags.
                bgColor = parentColor;
                setBackgroundColor(parentColor);
            }
        }
    }
}
