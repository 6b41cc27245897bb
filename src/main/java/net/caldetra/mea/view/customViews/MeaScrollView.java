/*
 * Watches scroll changes and calls a single listener when the end of the content is in view. The
 * check runs on every scroll change, so the listener can be called several times while the view
 * rests at or near the end.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when the content has been scrolled to the end.
 */
public class MeaScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollEnded(MeaScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener mScrollViewListener;

    public MeaScrollView(Context context) {
        super(context);
    }

    public MeaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    public void removeScrollViewListener() {
        mScrollViewListener = null;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // With no listener or no child there is nothing to report.
        if (mScrollViewListener == null || getChildCount() == 0) {
            return;
        }
        View content = getChildAt(getChildCount() - 1);
        // The last child's bottom edge, minus the visible height plus the scroll offset, is 0 or
        // less at the end: bottom 2000, height 800 and scrollY 1200 give 0, so the listener is
        // called.
        if (content.getBottom() - (getHeight() + getScrollY()) <= 0) {
            mScrollViewListener.onScrollEnded(this, x, y, oldX, oldY);
        }
    }
}
