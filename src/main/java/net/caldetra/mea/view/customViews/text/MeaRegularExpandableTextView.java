/*
 * Expandable text view that applies the app's regular typeface when it is built, but not in the
 * layout editor preview. Each constructor calls init once the superclass has set up the view.
 */
package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import at.blogc.android.views.ExpandableTextView;

import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;

public class MeaRegularExpandableTextView extends ExpandableTextView {

    private static final String TAG = "MeaRegularExpandableTextView";

    public MeaRegularExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public MeaRegularExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeaRegularExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        // Although the method is annotated for API 16, a call on an older system is logged and
        // ignored rather than passed to the superclass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Log.e(TAG, "setBackground is provided in API level " + Build.VERSION_CODES.JELLY_BEAN);
            return;
        }

        super.setBackground( background );
    }

    /**
     * The typeface is applied only outside the layout editor preview.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        setTypeface(TypeFaces.mRegular);
    }
}
