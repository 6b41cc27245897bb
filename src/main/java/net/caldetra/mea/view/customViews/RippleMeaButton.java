/*
 * Draws a button that takes its colors from the MeaColor singleton and builds its own background.
 * On Lollipop and later the background is a ripple whose pressed color is a darker shade of the
 * base color; on older versions it is a tinted drawable. Constructors load the colors, set the
 * typeface and read the roundEdges attribute, and onFinishInflate then applies the text styling
 * and background, so the attribute is already known by then. On older versions, setting a click
 * listener also installs a touch listener that darkens the background while the button is pressed.
 */
package net.caldetra.mea.view.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.RippleUtil;
import net.caldetra.mea.util.TypeFaces;

public class RippleMeaButton extends AppCompatButton {
    @SuppressWarnings("unused")
    private static final String TAG = "MeaButton";

    private MeaColor mColors;
    private int mBackgroundColor;
    private int mTextColor;
    /**
     * Read from the roundEdges attribute, default true; chooses between rounded and square
     * backgrounds.
     */
    private boolean mRoundEdges = true;

    /**
     * Built from code, this constructor reads no attributes, so round edges stay on.
     */
    public RippleMeaButton(Context context) {
        super(context);
        mColors = MeaColor.getInstance();
        mBackgroundColor = mColors.getCorporateBackgroundColor();
        mTextColor = mColors.getCorporateContrastColor();
        init();
    }

    public RippleMeaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColors = MeaColor.getInstance();
        mBackgroundColor = mColors.getCorporateBackgroundColor();
        mTextColor = mColors.getCorporateContrastColor();
        init();
        checkAttrs(context, attrs, 0);
    }

    public RippleMeaButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mColors = MeaColor.getInstance();
        mBackgroundColor = mColors.getCorporateBackgroundColor();
        mTextColor = mColors.getCorporateContrastColor();
        init();
        checkAttrs(context, attrs, defStyle);
    }

    private void init() {
        // Repeats the constructor's lookup of the same color.
        mBackgroundColor = MeaColor.getInstance().getCorporateBackgroundColor();

        setTypeface(TypeFaces.mRegular);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stored first because darkerColor reads it for the pressed shade; rounded ripples are
        // requested with a corner argument of 30.
        mBackgroundColor = color;
        if (mRoundEdges) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackground(RippleUtil.INSTANCE.getPressedColorRippleDrawableRounded(mBackgroundColor, darkerColor(), 30)); // Ripple
            } else {
                setBackground(getResources().getDrawable(R.drawable.button_round_edges));
                // Tints the rounded drawable with the chosen color, drawn over its opaque pixels.
                getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackground(RippleUtil.INSTANCE.getPressedColorRippleDrawable(mBackgroundColor, darkerColor())); // Ripple
            } else {
                // Only the square pre-Lollipop case falls back to a plain color background.
                super.setBackgroundColor(color);
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        super.setTextColor(color);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the constructors, so mRoundEdges from XML is already set when the background
        // is built below.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        setGravity(Gravity.CENTER);
        setTextColor(mTextColor);
        setAllCaps(false);
        setBackgroundColor(mBackgroundColor);
        super.onFinishInflate();
    }

    private void setColorFilter(View view, boolean darker) {
        // Darkens only a fully opaque view, so a faded button gives no pressed feedback; every
        // other case restores the base color.
        if (darker && view.getAlpha() == 1f) {
            view.getBackground().setColorFilter(darkerColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            view.getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private int darkerColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(mBackgroundColor, hsv);
        // Scales the HSV value by 0.8 and keeps hue and saturation; a value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    private void checkAttrs(final Context context, final AttributeSet attrs, final int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeaButton, defStyle, 0);

        // Only an explicit false changes the field; a missing attribute leaves it true.
        if (!a.getBoolean(R.styleable.MeaButton_roundEdges, true)) {
            mRoundEdges = false;
        }

        // The attribute must be read before the array is recycled.
        a.recycle();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Newer versions get pressed feedback from the ripple, so only older ones need the touch
        // listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setColorFilter(v, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        setColorFilter(v, false);
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so normal click handling still
                // reaches the listener.
                return false;
            });
        }
        super.setOnClickListener(l);
    }
}
