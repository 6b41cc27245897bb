/*
 * Extends ListView with an optional IndexScroller index bar and a configurable vertical overscroll
 * limit. When fast scroll is enabled a scroller is created, drawn over the list after the normal
 * draw, and handed touch events before the list handles them. It also receives size changes and
 * the adapter, but only while it exists. A lazily built gesture detector shows the bar on a fling.
 * When overscroll animation is enabled, vertical overscroll is capped at 200 density-independent
 * pixels.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.caldetra.mea.util.IndexScroller;

public class MeaListView extends ListView {

	/**
	 * Tracks the last value passed to setFastScrollEnabled and is what isFastScrollEnabled
	 * reports.
	 */
	protected boolean mIsFastScrollEnabled = false;
	protected IndexScroller mScroller = null;
	protected GestureDetector mGestureDetector = null;

	/**
	 * Read only in createScroller, so changing it affects only scrollers created afterwards.
	 */
	protected boolean mAutoHide = false;

	protected boolean mAnimateOverscroll = false;

	/**
	 * Pixel limit for vertical overscroll, set only by enableOverscrollAnimation(true); it is 0
	 * until then.
	 */
	private int mMaxYOverscrollDistance;
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

	private Context mContext;

	public MeaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MeaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public IndexScroller getScroller() {
		return mScroller;
	}

	@Override
	public boolean isFastScrollEnabled() {
		return mIsFastScrollEnabled;
	}

    /**
     * Public and unguarded, so a direct call replaces any existing scroller; an auto-hiding
     * scroller starts hidden, otherwise shown.
     */
    public void createScroller() {
        mScroller = new IndexScroller(getContext(), this);
        mScroller.setAutoHide(mAutoHide);
        mScroller.setShowIndexContainer(true);
        mScroller.setIndexPaintColor(Color.WHITE);
        if (mAutoHide) {
            mScroller.hide();
        } else {
            mScroller.show();
        }
    }

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIsFastScrollEnabled = enabled;
		if (mIsFastScrollEnabled) {
			if (mScroller == null){
                createScroller();
            }
		} else {
			// Disabling drops the scroller, so draw and the touch handlers skip it and a later
			// enable builds a new one.
			if (mScroller != null) {
				mScroller.hide();
				mScroller = null;
			}
		}
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		super.draw(canvas);

		// Overlay index bar
		if (mScroller != null)
			mScroller.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent ev) {

		// Intercept ListView's touch event
		if (mScroller != null && mScroller.onTouchEvent(ev))
			return true;

		// The detector is built on the first touch and reused; every event is fed to it before
		// ListView handles it.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// If there is an event 'onFling',
					// then show the index bar. No problem,
					// since if there is index bar,
					// it's already shown
					if (mScroller != null)
						mScroller.show();
					return super.onFling(e1, e2, velocityX, velocityY);
				}

			});
		}
		mGestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {

		// When the scroller consumes an event, the list intercepts only if the touch lies inside
		// the index bar; otherwise children keep the gesture.
		final float x = ev.getX();
		final float y = ev.getY();

		// Intercept ListView's touch event
		if (mScroller != null && mScroller.onTouchEvent(ev))
			return mScroller.contains(x, y);

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter reaches the scroller only if one exists now; setAdapter does not pass it to
		// a scroller created later.
		super.setAdapter(adapter);
		if (mScroller != null)
			mScroller.setAdapter(adapter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null)
			mScroller.onSizeChanged(w, h, oldw, oldh);
	}

    @Override
    protected void onFinishInflate() {
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false reports the long click as not handled, though the view still
                // turns blue.
                v.setBackgroundColor(Color.BLUE);
                return false;
            }
        });
        super.onFinishInflate();
    }

    public void enableOverscrollAnimation(boolean value){
        mAnimateOverscroll = value;
        if (mAnimateOverscroll){
            initBounceListView();
        }
    }

	private void initBounceListView() {
		final DisplayMetrics metrics = this.mContext.getResources().getDisplayMetrics();
		final float density = metrics.density;

		// Converts 200 density-independent pixels to pixels, e.g. density 2.0 gives 400.
		mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
								   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
								   boolean isTouchEvent) {
        // Only the vertical limit is replaced; with animation off, ListView's own maxOverScrollY
        // is used.
        if (mAnimateOverscroll){
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
        } else {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
    }
}
