/*
 * Applies the shared condensed-light typeface from TypeFaces in every constructor, so the view
 * works from code and XML alike. The editor preview skips it. The background override only
 * forwards to View.setBackground where that method exists.
 */
package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;

/**
 * Displays text as Condensed Light.
 * This class can be used from within xml.
 */
public class MeaCondensedLightTextView extends AppCompatTextView {

	private static final String TAG = "MeaCondensedLightTextView";

	public MeaCondensedLightTextView(Context context) {
		super(context);
		init(context);
	}

	public MeaCondensedLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MeaCondensedLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background) {
		// View.setBackground exists only from API 16; below that the call is logged and the
		// background stays as it was.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Log.e(TAG,"setBackground is provided in API level 16");
		} else {
			super.setBackground(background);
		}
	}

	private void init(Context context) {
		if (isInEditMode()) {
			//Fonts are not applied in the designer.
			return;
		}
		// A null typeface here makes setTypeface fall back to the default font.
		setTypeface(TypeFaces.mCondensedLight);
	}


}
