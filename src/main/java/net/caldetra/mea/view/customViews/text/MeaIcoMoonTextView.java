/*
 * Loads the icomoon font from the app assets once into a static field shared by every instance,
 * then applies it to each new view outside the editor preview.
 */
package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view using the icomoon icon font.
 */
public class MeaIcoMoonTextView extends AppCompatTextView {

	/**
	 * Path relative to the assets folder.
	 */
	String fontsPath = "fonts/icomoon.ttf";
	/**
	 * Shared by all instances, so the asset is read only once per process.
	 */
	private static Typeface sFont;

	public MeaIcoMoonTextView(Context context) {
		super(context);
		init(context);
	}

	public MeaIcoMoonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
    public MeaIcoMoonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
		if (isInEditMode()) {
			return;
		}
        // Filled by the first instance built outside the editor preview; later instances reuse it.
        if(sFont == null) {
        	sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
        }
        if(sFont != null) {
        	setTypeface(sFont);
        }
    }
}
