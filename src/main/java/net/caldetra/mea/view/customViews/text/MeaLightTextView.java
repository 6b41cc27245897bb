/*
 * Shows text in the light typeface and, when built from XML, picks its text colour from custom
 * flags. It can also darken its background while pressed. setOnClickListener computes a darker
 * shade of the current background and animates to it on touch down, and back on release.
 * setBackgroundColor tracks the resting colour in bgColor. The press colours are fixed when
 * setOnClickListener runs, so set the background colour before the click listener.
 */
package net.caldetra.mea.view.customViews.text;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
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

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TypeFaces;

/**
 * Displays text as light.
 * This class can be used from within xml.
 */
public class MeaLightTextView extends AppCompatTextView {

	private static final String TAG = "MeaLightTextView";
	private MeaColor mColors = MeaColor.getInstance();
	/**
	 * Read from the changeColor XML attribute; it only matters at the moment setOnClickListener
	 * runs.
	 */
	private boolean changeColor = true;
    /**
     * Resting colour restored on release; it starts transparent, which also yields a transparent
     * pressed colour.
     */
    private int bgColor = Color.TRANSPARENT;
	/**
	 * Computed in setOnClickListener; setBackgroundColor uses it to tell the pressed colour from
	 * real changes.
	 */
	private int darkerBgColor = Color.TRANSPARENT;

	public MeaLightTextView(Context context) {
		super(context);
		init(context);
	}
    
    public MeaLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Colour flags are read only for XML inflation; the one-argument constructor keeps the
        // inherited text colour.
        checkAttrs(context, attrs, 0);
    }
    
    public MeaLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        checkAttrs(context, attrs, defStyle);
    }
    
    private void init(Context context) {
		if (isInEditMode()) {
			//Fonts are not applied in the designer.
			return;
		}
        setTypeface(TypeFaces.mLight);
    }
    
    /**
     * The isLinkColor, isLighterFontColor and isContrastColor flags pick link, lighter or contrast
     * color in that priority.
     * The default font color applies only when no explicit textColor was given.
     */
    private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MeaRegularTextView, defStyle, 0);
		// A separate lookup of android:textColor: getString returns null when the XML gave no
		// explicit colour.
		TypedArray textColorTA = context.obtainStyledAttributes(attrs, new int[] {
				android.R.attr.textColor
		});
		if(ta.getBoolean(R.styleable.MeaRegularTextView_isLinkColor, false)) {
			setTextColor(MeaColor.getInstance().getCorporateLinkColor());
		} else if(ta.getBoolean(R.styleable.MeaRegularTextView_isLighterFontColor, false)) {
			setTextColor(MeaColor.getInstance().getLighterFontColor());
		} else if(ta.getBoolean(R.styleable.MeaRegularTextView_isContrastColor, false)) {
			setTextColor(MeaColor.getInstance().getCorporateContrastColor());
		} else if (textColorTA.getString(0) == null) {
			//Default color
			setTextColor(MeaColor.getInstance().getFontColor());
		}
		
		TypedArray taColorChange = context.obtainStyledAttributes(attrs, R.styleable.MeaColorChange, defStyle, 0);
		// Defaults to true, so every XML-built view gets the press effect unless it sets
		// changeColor to false.
		changeColor = taColorChange.getBoolean(R.styleable.MeaColorChange_changeColor, true);
		ta.recycle();
		textColorTA.recycle();
		taColorChange.recycle();
	}

	public void disableColorChange() {
		changeColor = false;
	}

	@Override
	public void setBackgroundColor(int color) {
		// Any colour except the exact pressed colour becomes the new resting colour, so the
		// darkened end state does not overwrite bgColor.
		if (color != darkerBgColor) {
			bgColor = color;
		}
		super.setBackgroundColor(color);
	}

	@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Log.e(TAG,"setBackground is provided in API level 16");
		} else {
			super.setBackground(background);
		}
	}

	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		if (changeColor) {
			final float[] hsv = new float[3];
			Color.colorToHSV(bgColor, hsv);
			// Keeps hue and saturation and scales brightness to 90%: opaque white at value 1.0
			// becomes a light grey at 0.9, with bgColor's alpha kept.
			hsv[2] *= 0.9f; // value component
			darkerBgColor = Color.HSVToColor(Color.alpha(bgColor), hsv);
			// The animator captures the colours at this call, so later background changes do not
			// move its endpoints.
			final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, darkerBgColor);
			colorAnimation.setDuration(250);
			// A view holds one touch listener, so this replaces any set earlier.
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Earlier update listeners are removed first, so they do not
							// build up across touches.
							colorAnimation.removeAllUpdateListeners();
							colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animator) {
									// Each frame goes through the overridden setBackgroundColor.
									v.setBackgroundColor((Integer) animator.getAnimatedValue());
								}
							}); colorAnimation.start();
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_OUTSIDE:
							// The direct set shows the resting colour at once, while the reversed
							// animation runs its frames back toward bgColor.
							colorAnimation.reverse();
							v.setBackgroundColor(bgColor);
							break;
						default:
							break;
					}
					// Not consuming the event lets normal click handling still fire the listener.
					return false;
				}
			});
		}
		// The click listener is registered whether or not the press effect was installed.
		super.setOnClickListener(l);
	}
}
