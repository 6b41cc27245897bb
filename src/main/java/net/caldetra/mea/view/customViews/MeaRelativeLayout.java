package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;

/**
 * RelativeLayout that darkens its background colour while pressed when it has a click listener,
 * unless the MeaColorChange flag or disableColorChange turns that off. Callers set the colour.
 */
public class MeaRelativeLayout extends RelativeLayout {

    /**
     * changeColor is the opt-out switch; hasColor and bgColor remember the last colour the caller
     * set, which pressing darkens and releasing restores.
     */
    private boolean changeColor = true;
    private boolean hasColor = false;
    private int bgColor;

    /**
     * This constructor reads no attributes, so changeColor stays true.
     */
    public MeaRelativeLayout(Context context) {
        super(context);
    }

    public MeaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkAttrs(context, attrs, 0);
    }

    public MeaRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkAttrs(context, attrs, defStyleAttr);
    }

    public void disableColorChange() {
        changeColor = false;
    }

    private void checkAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray colorChange = context.obtainStyledAttributes(attrs, R.styleable.MeaColorChange, defStyleAttr, 0);
        changeColor = colorChange.getBoolean(R.styleable.MeaColorChange_changeColor, true);
        colorChange.recycle();
    }

    @Override
    public void setBackgroundColor(int color) {
        bgColor = color;
        // Until a colour has been set through this method there is nothing to darken, so the press
        // effect stays off.
        hasColor = true;
        super.setBackgroundColor(color);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a click listener a press gives no visual feedback.
        if (changeColor && hasColor && hasOnClickListeners()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[] hsv = new float[3];
                    Color.colorToHSV(bgColor, hsv);
                    // Brightness drops to 90 percent while the alpha stays the same, e.g. an HSV
                    // value of 1.0 becomes 0.9.
                    hsv[2] *= 0.9f;
                    // Calls the super method so bgColor keeps the normal colour for the restore on
                    // release.
                    super.setBackgroundColor(Color.HSVToColor(Color.alpha(bgColor), hsv));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancel restores the colour too, for example when a parent takes over the
                    // gesture.
                    super.setBackgroundColor(bgColor);
                    break;
                default:
                    break;
            }
        }
        // The colour change does not consume the event; every event is still dispatched normally.
        return super.dispatchTouchEvent(event);
    }
}
