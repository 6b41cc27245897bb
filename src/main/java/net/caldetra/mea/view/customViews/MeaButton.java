/*
 * Draws its background with its own GradientDrawable instead of a drawable resource. The
 * overridden setBackgroundColor keeps the shape and records the colour, and drawableStateChanged
 * recolours the same shape when the pressed state changes. Both depend on mBackgroundColor, which
 * holds the normal colour and not the darker one.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import net.caldetra.mea.R;
import net.caldetra.mea.util.TypeFaces;

/**
 * Filled button with rounded edges (the roundEdges attribute turns them off) that
 * darkens while pressed. Callers set the configured colours with setBackgroundColor and
 * setTextColor.
 */
public class MeaButton extends AppCompatButton {

    private final GradientDrawable mShape = new GradientDrawable();
    private int mBackgroundColor;

    public MeaButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MeaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MeaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        boolean roundEdges = true;
        if (attrs != null) {
            // Reads roundEdges and whether android:textColor is given, from the layout or from the
            // default style.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeaButton, defStyle, 0);
            roundEdges = a.getBoolean(R.styleable.MeaButton_roundEdges, true);
            // White text is used only when the layout sets no text colour, so a colour given in
            // XML is kept.
            if (!a.hasValue(R.styleable.MeaButton_android_textColor)) {
                setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            a.recycle();
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (roundEdges) {
            // Without round edges the shape keeps a corner radius of 0, giving square corners.
            mShape.setCornerRadius(getResources().getDimension(R.dimen.buttonRadiusEdge));
        }
        setAllCaps(false);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        if (TypeFaces.mRegular != null) {
            setTypeface(TypeFaces.mRegular);
        }
        // This goes through the override below, which installs mShape as the background.
        setBackgroundColor(ContextCompat.getColor(context, R.color.meaBlue));
    }

    /** Keeps the button's shape and only changes its colour. */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        // If the button is pressed when the colour changes, the darker shade is shown at once.
        mShape.setColor(isPressed() ? darker(color) : color);
        // The shape is set as background only once; later calls just recolour it.
        if (getBackground() != mShape) {
            setBackground(mShape);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // called from the super constructor, before the field initialisers ran
        if (mShape != null) {
            mShape.setColor(isPressed() ? darker(mBackgroundColor) : mBackgroundColor);
        }
    }

    /**
     * Scales the HSV value (brightness) by 0.8 and keeps the alpha: a value of 1.0 becomes 0.8.
     */
    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
