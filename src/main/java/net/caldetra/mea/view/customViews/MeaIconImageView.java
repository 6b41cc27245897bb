/*
 * Image view with no behaviour of its own beyond AppCompatImageView; it only gives these icons a
 * distinct type for layouts and callers.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Icon image; callers tint it with the configured colours (setColorFilter).
 */
public class MeaIconImageView extends AppCompatImageView {

    public MeaIconImageView(Context context) {
        super(context);
    }

    public MeaIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeaIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
