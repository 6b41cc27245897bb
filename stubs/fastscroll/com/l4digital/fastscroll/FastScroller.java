/*
 * Stand-in for FastScroll's scroller (com.l4digital.fastscroll.FastScroller), a UI library not
 * served in a version fitting this app. It draws a handle along the right edge of its
 * FastScrollRecyclerView; dragging the handle jumps through the list and shows a bubble with the
 * section text the adapter gives for the row reached. With hideScrollbar the handle only shows
 * while the list moves and a second after.
 */
package com.l4digital.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Draws a thin track and a handle along the right edge of its list, placing the handle by the
 * list's scroll offset as a share of its scrollable range. A touch that goes down within the
 * rightmost band of a scrollable list starts a drag: each move maps the touch height to an adapter
 * position, scrolls there and fetches that row's section text for a round bubble beside the
 * handle. Scrolling and the end of a drag stamp the time and post a redraw a second later, so with
 * hideScrollbar the handle goes once a second passes without movement. Nothing is drawn when the
 * content fits in the view.
 */
public class FastScroller {

    public interface SectionIndexer {
        String getSectionText(int position);
    }

    private static final long HIDE_DELAY_MILLIS = 1000L;

    private final RecyclerView mRecyclerView;
    private final float mDensity;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private SectionIndexer mSectionIndexer;
    private boolean mHideScrollbar;
    private boolean mDragging;
    private String mBubbleText;
    private long mLastMoveMillis;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mRecyclerView.invalidate();
        }
    };

    FastScroller(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mDensity = recyclerView.getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(Color.argb(0x20, 0, 0, 0));
        mHandlePaint.setColor(Color.GRAY);
        mBubblePaint.setColor(Color.GRAY);
        mBubbleTextPaint.setColor(Color.WHITE);
        mBubbleTextPaint.setTextAlign(Paint.Align.CENTER);
        mBubbleTextPaint.setTextSize(32f * mDensity);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                shown();
            }
        });
    }

    void setSectionIndexer(SectionIndexer indexer) {
        mSectionIndexer = indexer;
    }

    void setHandleColor(int color) {
        mHandlePaint.setColor(color);
        mRecyclerView.invalidate();
    }

    int getHandleColor() {
        return mHandlePaint.getColor();
    }

    void setBubbleColor(int color) {
        mBubblePaint.setColor(color);
        mRecyclerView.invalidate();
    }

    void setBubbleTextColor(int color) {
        mBubbleTextPaint.setColor(color);
        mRecyclerView.invalidate();
    }

    void setHideScrollbar(boolean hide) {
        mHideScrollbar = hide;
        mRecyclerView.invalidate();
    }

    boolean getHideScrollbar() {
        return mHideScrollbar;
    }

    private void shown() {
        mLastMoveMillis = System.currentTimeMillis();
        mRecyclerView.removeCallbacks(mHide);
        mRecyclerView.postDelayed(mHide, HIDE_DELAY_MILLIS);
    }

    private float handleHeight() {
        return 48f * mDensity;
    }

    private float touchWidth() {
        return 24f * mDensity;
    }

    private boolean scrollable() {
        return mRecyclerView.computeVerticalScrollRange() > mRecyclerView.computeVerticalScrollExtent();
    }

    private float handleTop() {
        int range = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
        float fraction = range <= 0 ? 0f : (float) mRecyclerView.computeVerticalScrollOffset() / range;
        return fraction * (mRecyclerView.getHeight() - handleHeight());
    }

    void draw(Canvas canvas) {
        if (!scrollable()) {
            return;
        }
        boolean visible = mDragging || !mHideScrollbar
                || System.currentTimeMillis() - mLastMoveMillis < HIDE_DELAY_MILLIS;
        if (!visible) {
            return;
        }
        int width = mRecyclerView.getWidth();
        int height = mRecyclerView.getHeight();
        float barWidth = 6f * mDensity;
        float left = width - barWidth - 4f * mDensity;
        canvas.save();
        canvas.translate(mRecyclerView.getScrollX(), mRecyclerView.getScrollY());
        mRect.set(left, 0, left + barWidth, height);
        canvas.drawRoundRect(mRect, barWidth / 2, barWidth / 2, mTrackPaint);
        float top = handleTop();
        mRect.set(left, top, left + barWidth, top + handleHeight());
        canvas.drawRoundRect(mRect, barWidth / 2, barWidth / 2, mHandlePaint);
        if (mDragging && mBubbleText != null && !mBubbleText.isEmpty()) {
            float size = 64f * mDensity;
            float bubbleRight = left - 8f * mDensity;
            float bubbleTop = Math.max(0f, Math.min(top + handleHeight() / 2 - size / 2, height - size));
            mRect.set(bubbleRight - size, bubbleTop, bubbleRight, bubbleTop + size);
            canvas.drawOval(mRect, mBubblePaint);
            Paint.FontMetrics fm = mBubbleTextPaint.getFontMetrics();
            canvas.drawText(mBubbleText, mRect.centerX(), mRect.centerY() - (fm.ascent + fm.descent) / 2, mBubbleTextPaint);
        }
        canvas.restore();
    }

    /** True while the touch belongs to the handle. */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollable() && ev.getX() >= mRecyclerView.getWidth() - touchWidth()) {
                    mDragging = true;
                    mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    scrollTo(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    scrollTo(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    shown();
                    mRecyclerView.invalidate();
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }

    private void scrollTo(float y) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        float fraction = (y - handleHeight() / 2) / (mRecyclerView.getHeight() - handleHeight());
        fraction = Math.max(0f, Math.min(1f, fraction));
        int position = Math.round(fraction * (count - 1));
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
        mBubbleText = mSectionIndexer != null ? mSectionIndexer.getSectionText(position) : null;
        shown();
        mRecyclerView.invalidate();
    }
}
