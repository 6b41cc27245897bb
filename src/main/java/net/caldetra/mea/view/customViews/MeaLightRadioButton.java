/*
 * A RadioButton drawn in Roboto Light from the app's assets. The font is loaded once into a static
 * field and reused by every later instance.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MeaLightRadioButton extends RadioButton{
	
	/**
	 * This path is relative to the app's assets folder.
	 */
	private String fontsPath = "fonts/" + "Roboto-Light.ttf";
	/**
	 * Because the field is static, only the first init in the process loads the asset, and later
	 * instances reuse it.
	 */
	private static Typeface sFont = null;
	
	
	public MeaLightRadioButton(Context context) {
		super(context);
		init(context);
	}

	public MeaLightRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MeaLightRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		if(sFont == null){
			sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
		}
		if(sFont != null){
			this.setTypeface(sFont);
		}
	}
}
