/*
 * Text view that sets the regular typeface and, from XML attributes, a theme text color and an
 * optional background tint. Setting a click listener also installs a touch listener that darkens
 * the background while pressed and restores the resting color on release, cancel or outside touch.
 * bgColor and darkerBgColor are shared between setBackgroundColor and that listener. An optional
 * layout callback runs after each layout, and when fitting is on, each draw shrinks the text until
 * its last line fits within maxLines.
 */
package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TypeFaces;

/**
 * TextView with regular typeface
 */

public class MeaRegularTextView extends AppCompatTextView {

    private static final String TAG = "MeaRegularTextView";

    /**
     * Read when setOnClickListener runs; false leaves the background unchanged on touch.
     */
    private boolean changeColor = true;
    /**
     * Resting color restored on release: the link color when the background is tinted, otherwise
     * the last color passed to setBackgroundColor.
     */
    private int bgColor = 0;
    /**
     * Pressed color, derived in setOnClickListener; it stays 0 until then.
     */
    private int darkerBgColor = 0;
    /**
     * When true, touch feedback recolors the background drawable through a color filter instead of
     * replacing the background.
     */
    private boolean isColorFilter;
    boolean fit = false;

    public interface OnLayoutListener {
        void onLayouted(TextView w);
    }

    private OnLayoutListener mOnLayoutListener;

    public MeaRegularTextView(Context context) {
        super(context);
        init(context);
    }

    public MeaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        checkAttrs(context, attrs, 0);
    }

    public MeaRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        checkAttrs(context, attrs, defStyle);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        setTypeface(TypeFaces.mRegular);
    }

    /**
     * Link color wins over lighter font color; the default font color applies only when neither
     * flag is set and no android:textColor is given.
     */
    private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MeaRegularTextView, defStyle, 0);
        TypedArray colorFilterTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MeaColorFilter, defStyle, 0);
        TypedArray androidTypedArray  = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });

        if (typedArray.getBoolean(R.styleable.MeaRegularTextView_isLinkColor, false)) {
            setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        } else if (typedArray.getBoolean(R.styleable.MeaRegularTextView_isLighterFontColor, false)) {
            setTextColor(MeaColor.getInstance().getLighterFontColor());
        } else if(androidTypedArray.getString(0) == null){
            setTextColor(MeaColor.getInstance().getFontColor());
        }

        // The tint applies only if the layout gave a background; without one, isColorFilter stays
        // false and touches set a plain background color.
        if(colorFilterTypedArray.getBoolean(R.styleable.MeaColorFilter_isColorFilter, false)){
            if(getBackground() != null) {
                getBackground().setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                bgColor = MeaColor.getInstance().getCorporateLinkColor();
                isColorFilter = true;
            }
        }else{
            isColorFilter = false;
        }

        TypedArray colorTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MeaColorChange, defStyle, 0);
        // Pressed-color feedback stays on unless the attribute sets changeColor to false.
        changeColor = colorTypedArray.getBoolean(R.styleable.MeaColorChange_changeColor, true);

        typedArray.recycle();
        colorFilterTypedArray.recycle();
        androidTypedArray.recycle();
        colorTypedArray.recycle();
    }

    public void enableColorChange () {
        changeColor = true;
    }

    public void disableColorChange () {
        changeColor = false;
    }

    @Override
    public void setBackgroundColor(int color) {

        // The touch listener passes darkerBgColor through this method; skipping that value keeps
        // bgColor as the resting color to restore on release.
        if (color != darkerBgColor) {
            bgColor = color;
        }

        super.setBackgroundColor(color);
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Log.e(TAG, "setBackground is provided in API level " + Build.VERSION_CODES.JELLY_BEAN);
            return;
        }

        super.setBackground(background);
    }

    @Override
    public void setOnClickListener (final OnClickListener clickListener) {

        // The pressed color is fixed from bgColor at this call, so a background color set later is
        // restored on release but not darkened. HSV value 1.0 becomes 0.9, while hue, saturation
        // and alpha are kept. The new touch listener replaces any touch listener set before.
        if (changeColor) {
            float[] hsv = new float[3];
            Color.colorToHSV(bgColor, hsv);
            hsv[2] *= 0.9f; // value component
            darkerBgColor = Color.HSVToColor(Color.alpha(bgColor), hsv);

            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if(isColorFilter){
                                view.getBackground().setColorFilter(darkerBgColor, PorterDuff.Mode.SRC_ATOP);
                            }else{
                                view.setBackgroundColor(darkerBgColor);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if(isColorFilter){
                                view.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                            }else{
                                view.setBackgroundColor(bgColor);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            if(isColorFilter){
                                view.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                            }else{
                                view.setBackgroundColor(bgColor);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_OUTSIDE: {
                            if(isColorFilter){
                                view.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                            }else{
                                view.setBackgroundColor(bgColor);
                            }
                            break;
                        }
                    }
                    // Returning false lets the click listener still receive the event.
                    return false;
                }
            });
        }

        super.setOnClickListener(clickListener);
    }

    public void setOnLayoutListener(OnLayoutListener mOnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after every layout pass, so the callback sees the laid-out lines.
        if(mOnLayoutListener != null){
            mOnLayoutListener.onLayouted(this);
        }
    }

    //FITTET TEXT START
    public void fitTextToBox(Boolean isFit){
        fit = isFit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fitting runs after drawing; each shrink changes the text size, which requests another
        // layout and draw.
        if (fit){
            shrinkToFit();
        }
    }

    protected void shrinkToFit(){
        // The allowed height is (line height + extra spacing) × max lines, compared with the
        // baseline of the last line. While that baseline is lower and the size is at least 12 px,
        // the size drops by 1 px and the check repeats, so 14 px text shrinks to 11 px at the
        // smallest.
        int maxHeigth = (int) ((getLineHeight() + getLineSpacingExtra()) * getMaxLines());
        int lineBounds = getLineBounds(getLineCount() - 1, new Rect());
        float textSize = getTextSize();

        if(lineBounds > maxHeigth &&  textSize >= 12 ){
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
            shrinkToFit();
        }
    }
    //FITTED TEXT END
}
