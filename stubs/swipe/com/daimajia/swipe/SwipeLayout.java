/*
 * Stand-in for AndroidSwipeLayout's row (com.daimajia.swipe.SwipeLayout), a UI library not served
 * in a version fitting this app. A frame whose top child (the surface) can be dragged sideways to
 * uncover a view registered with addDrag; let go past half way (or flung) it opens, otherwise it
 * closes. PullOut slides the uncovered view in with the surface, LayDown leaves it in place
 * underneath. Listeners hear each step. Only the right edge is used by the app, so only it exists.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Right
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /**
     * Status is private here and nothing reports it. The library declares it as a public enum and
     * exposes it through getOpenStatus(), which this class lacks.
     */
    private enum Status {
        Open, Middle, Close
    }

    private final Map<DragEdge, View> mDragViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mSwipeEnabled = true;
    private Status mStatus = Status.Close;
    private float mOffset;           // how far the surface is pulled, 0 (closed) .. drag view width (open)
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet goes only to FrameLayout. The library reads its own SwipeLayout attributes,
     * such as drag edge and show mode, from attrs; this constructor reads none, so a layout XML
     * setting them has no effect and they must be set in code with addDrag and setShowMode.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        applyOffset();
    }

    public void addDrag(DragEdge edge, View child) {
        mDragViews.put(edge, child);
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mListeners.remove(listener);
    }

    public void open() {
        open(true);
    }

    public void close() {
        close(true);
    }

    public void open(boolean smooth) {
        settle(dragWidth(), smooth);
    }

    public void close(boolean smooth) {
        settle(0f, smooth);
    }

    private View dragView() {
        return mDragViews.get(DragEdge.Right);
    }

    private View surfaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!mDragViews.containsValue(child)) {
                return child;
            }
        }
        return null;
    }

    private float dragWidth() {
        View drag = dragView();
        return drag == null ? 0f : drag.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drag = dragView();
        if (drag != null && drag.getParent() == this) {
            int end = getWidth() - getPaddingRight();
            drag.layout(end - drag.getMeasuredWidth(), drag.getTop(), end, drag.getBottom());
        }
        if (mStatus == Status.Open) {
            mOffset = dragWidth();
        }
        mOffset = Math.min(mOffset, dragWidth());
        applyOffset();
    }

    private void applyOffset() {
        View surface = surfaceView();
        View drag = dragView();
        if (surface != null) {
            surface.setTranslationX(-mOffset);
        }
        if (drag != null) {
            drag.setTranslationX(mShowMode == ShowMode.PullOut ? dragWidth() - mOffset : 0f);
        }
    }

    private void moveTo(float offset) {
        offset = Math.max(0f, Math.min(offset, dragWidth()));
        if (offset == mOffset) {
            return;
        }
        Status before = mStatus;
        mOffset = offset;
        applyOffset();
        if (before == Status.Close) {
            for (SwipeListener l : new ArrayList<>(mListeners)) l.onStartOpen(this);
        } else if (before == Status.Open) {
            for (SwipeListener l : new ArrayList<>(mListeners)) l.onStartClose(this);
        }
        mStatus = offset == 0f ? Status.Close : offset >= dragWidth() ? Status.Open : Status.Middle;
        View surface = surfaceView();
        int surfaceLeft = surface == null ? 0 : (int) (surface.getLeft() - mOffset);
        int surfaceTop = surface == null ? 0 : surface.getTop();
        for (SwipeListener l : new ArrayList<>(mListeners)) l.onUpdate(this, surfaceLeft, surfaceTop);
        if (mStatus == Status.Open) {
            for (SwipeListener l : new ArrayList<>(mListeners)) l.onOpen(this);
        } else if (mStatus == Status.Close) {
            for (SwipeListener l : new ArrayList<>(mListeners)) l.onClose(this);
        }
    }

    private void settle(float target, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!smooth || getWidth() == 0) {
            moveTo(target);
            if (getWidth() == 0) {
                mStatus = target > 0f ? Status.Open : Status.Close;
            }
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mDownX = ev.getX();
            mDownOffset = mOffset;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || dragView() == null) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfMoved(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || dragView() == null) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(ev)) {
                    moveTo(mDownOffset - (ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float xvel = mVelocityTracker.getXVelocity();
                    float yvel = mVelocityTracker.getYVelocity();
                    for (SwipeListener l : new ArrayList<>(mListeners)) l.onHandRelease(this, xvel, yvel);
                    boolean open = xvel < -mMinFlingVelocity
                            || (xvel <= mMinFlingVelocity && mOffset > dragWidth() / 2f);
                    settle(open ? dragWidth() : 0f, true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
