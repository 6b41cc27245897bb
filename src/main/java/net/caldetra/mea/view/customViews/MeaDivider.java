/*
 * Gives a plain View a default grey fill so it can serve as a separator line.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import net.caldetra.mea.R;

/**
 * Separator line; grey unless the layout or the caller gives it a colour.
 */
public class MeaDivider extends View {

    public MeaDivider(Context context) {
        super(context);
        init();
    }

    public MeaDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeaDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The super constructor has already applied any android:background from the layout, so
        // only a divider without one gets the grey.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey155));
        }
    }
}
