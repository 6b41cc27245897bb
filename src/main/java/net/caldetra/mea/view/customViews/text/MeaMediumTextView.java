/*
 * Shows text in the medium typeface, picks a text colour from XML flags, and shades the background
 * while pressed once a click listener is set. Pressing swaps straight to a 90% brightness shade of
 * bgColor and releasing restores it, without animation. setBackgroundColor tracks the resting
 * colour, so set it before the click listener. An optional OnLayoutListener is told after each
 * layout pass.
 */
package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TypeFaces;

/**
 * Displays text as Medium.
 * This class can be used from within xml.
 */
public class MeaMediumTextView extends AppCompatTextView {

	/**
	 * Null means no layout callback is made.
	 */
	private OnLayoutListener mOnLayoutListener;
	private boolean changeColor = true;
    private int bgColor = Color.TRANSPARENT;
    private int darkerBgColor = Color.TRANSPARENT;

    public MeaMediumTextView(Context context) {
        super(context);
        init(context);
    }
    
    public MeaMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        checkAttrs(context, attrs, 0);
    }
    
    public MeaMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        checkAttrs(context, attrs, defStyle);
    }
    
    private void init(Context context) {
		if (isInEditMode()) {
			//Fonts are not applied in the designer.
			return;
		}
        setTypeface(TypeFaces.mMedium);
    }
    
    private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {
		// The link flag wins over the lighter flag; the default font colour is used only when
		// neither is set and no android:textColor was given.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MeaRegularTextView, defStyle, 0);
		TypedArray textColorTA = context.obtainStyledAttributes(attrs, new int[] {
				android.R.attr.textColor
		});
		if(ta.getBoolean(R.styleable.MeaRegularTextView_isLinkColor, false)) {
			setTextColor(MeaColor.getInstance().getCorporateLinkColor());
		} else if(ta.getBoolean(R.styleable.MeaRegularTextView_isLighterFontColor, false)) {
			setTextColor(MeaColor.getInstance().getLighterFontColor());
		} else if (textColorTA.getString(0) == null) {
			//Default color
			setTextColor(MeaColor.getInstance().getFontColor());
		}
		
		TypedArray taColorChange = context.obtainStyledAttributes(attrs, R.styleable.MeaColorChange, defStyle, 0);
		// Defaults to true when the attribute is absent.
		changeColor = taColorChange.getBoolean(R.styleable.MeaColorChange_changeColor, true);
		ta.recycle();
		textColorTA.recycle();
		taColorChange.recycle();
	}

	/**
	 * Affects only later setOnClickListener calls; a touch listener already installed stays.
	 */
	public void enableColorChange() {
		changeColor = true;
	}

	public void disableColorChange() {
		changeColor = false;
	}

	@Override
	public void setBackgroundColor(int color) {
		// The pressed state passes darkerBgColor through here; excluding it keeps bgColor as the
		// colour to restore on release.
		if (color != darkerBgColor) {
			bgColor = color;
		}
		super.setBackgroundColor(color);
	}

	@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Log.e("MeaMediumTextView","setBackground is provided in API level 16");
		} else {
			super.setBackground(background);
		}
	}

	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		if (changeColor) {
			final float[] hsv = new float[3];
			Color.colorToHSV(bgColor, hsv);
			hsv[2] *= 0.9f; // value component
			// Alpha is kept, so a transparent resting colour gives a transparent pressed colour.
			darkerBgColor = Color.HSVToColor(Color.alpha(bgColor), hsv);
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The shade is applied instantly, with no animation.
							v.setBackgroundColor(darkerBgColor);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_OUTSIDE:
							v.setBackgroundColor(bgColor);
							break;
						default:
							break;
					}

					// Returning false leaves the event to the normal click handling.
					return false;
				}
			});
		}
		super.setOnClickListener(l);
	}
	
	public interface OnLayoutListener {
		public void onLayouted(TextView view);
	}
	
	/**
	 * Holds one listener; a new call replaces the previous one and null removes it.
	 */
	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		mOnLayoutListener = onLayoutListener;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The listener is called after super, so it sees the final bounds, and it runs on every
		// pass whether or not the bounds changed.
		super.onLayout(changed, left, top, right, bottom);
		if(mOnLayoutListener != null) {
			mOnLayoutListener.onLayouted(MeaMediumTextView.this);
		}
	}
}
