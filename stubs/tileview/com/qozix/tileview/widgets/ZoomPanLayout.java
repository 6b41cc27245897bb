/*
 * Stand-in for TileView's zoom and pan container (com.qozix.tileview.widgets.ZoomPanLayout); TileView
 * is a UI library not served in a version fitting this app. Content of a set size (at scale 1) is
 * shown at the current scale, within the scale limits; dragging pans, pinching zooms around the
 * fingers, a double tap zooms in twofold. Children are laid out at the scaled size and scrolled.
 */
package com.qozix.tileview.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ZoomPanLayout extends ViewGroup {

    /**
     * The library's enum also has FILL and FIT, which raise the lower scale limit from the view's
     * size so the content fills or fits it. Here NONE is the only mode, and clampScale never reads
     * the stored mode.
     */
    public enum MinimumScaleMode {
        /** The lower scale limit is the one given to setScaleLimits, whatever the view's size. */
        NONE
    }

    private static final int ANIMATION_MILLIS = 400;

    private int mBaseWidth;
    private int mBaseHeight;
    private float mScale = 1f;
    private float mMinScale = 0f;
    private float mMaxScale = 1f;
    private MinimumScaleMode mMinimumScaleMode = MinimumScaleMode.NONE;
    private final int mTouchSlop;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mPinching;
    private ValueAnimator mAnimator;

    public ZoomPanLayout(Context context) {
        this(context, null);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClipChildren(true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Only drags pan, because no onFling is handled: panning stops when the finger lifts,
            // whereas the library's layout flings with momentum.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!mPinching) {
                    scrollBy((int) dx, (int) dy);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = mScale * 2f >= mMaxScale && mScale >= mMaxScale ? mMinScale : mScale * 2f;
                float scale = clampScale(target);
                int x = (int) ((getScrollX() + e.getX()) / mScale * scale);
                int y = (int) ((getScrollY() + e.getY()) / mScale * scale);
                animateTo(scale, x - (int) e.getX(), y - (int) e.getY());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mPinching = true;
                onZoomStart();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleFromPosition(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mPinching = false;
                onZoomEnd();
            }
        });
    }

    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        requestLayout();
    }

    public void setScaleLimits(float min, float max) {
        mMinScale = min;
        mMaxScale = max;
        setScale(mScale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        mMinimumScaleMode = mode;
        setScale(mScale);
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        scale = clampScale(scale);
        if (scale != mScale) {
            mScale = scale;
            onScaleChanged(scale);
            requestLayout();
            invalidate();
        }
        scrollTo(getScrollX(), getScrollY());
    }

    /** Scales and scrolls to centre (x, y), given in pixels at the target scale. */
    public void slideToAndCenterWithScale(int x, int y, float scale) {
        animateTo(clampScale(scale), x - getWidth() / 2, y - getHeight() / 2);
    }

    /** Scales keeping the point in the middle of the view where it is. */
    public void smoothScaleFromCenter(float scale) {
        scale = clampScale(scale);
        float cx = getScrollX() + getWidth() / 2f;
        float cy = getScrollY() + getHeight() / 2f;
        animateTo(scale, (int) (cx / mScale * scale - getWidth() / 2f), (int) (cy / mScale * scale - getHeight() / 2f));
    }

    /** Called whenever the scale changes. */
    protected void onScaleChanged(float scale) {
    }

    /** Called when a pinch or a scale animation starts. */
    protected void onZoomStart() {
    }

    /** Called when a pinch or a scale animation ends. */
    protected void onZoomEnd() {
    }

    protected int getScaledWidth() {
        return (int) (mBaseWidth * mScale + 0.5f);
    }

    protected int getScaledHeight() {
        return (int) (mBaseHeight * mScale + 0.5f);
    }

    private float clampScale(float scale) {
        // MinimumScaleMode.NONE: the given lower limit applies as it is
        return Math.max(mMinScale, Math.min(mMaxScale, scale));
    }

    private void setScaleFromPosition(float scale, float focusX, float focusY) {
        scale = clampScale(scale);
        float contentX = (getScrollX() + focusX) / mScale;
        float contentY = (getScrollY() + focusY) / mScale;
        setScale(scale);
        scrollTo((int) (contentX * scale - focusX), (int) (contentY * scale - focusY));
    }

    private void animateTo(final float scale, final int scrollX, final int scrollY) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float startScale = mScale;
        final int startX = getScrollX();
        final int startY = getScrollY();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIMATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                setScale(startScale + (scale - startScale) * f);
                scrollTo((int) (startX + (scrollX - startX) * f), (int) (startY + (scrollY - startY) * f));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onZoomEnd();
            }
        });
        onZoomStart();
        mAnimator.start();
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, getScaledWidth() - getWidth());
        int maxY = Math.max(0, getScaledHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getScaledWidth(), widthMeasureSpec);
        int h = resolveSize(getScaledHeight(), heightMeasureSpec);
        int childW = MeasureSpec.makeMeasureSpec(getScaledWidth(), MeasureSpec.EXACTLY);
        int childH = MeasureSpec.makeMeasureSpec(getScaledHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childW, childH);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mGestureDetector.onTouchEvent(ev);
                mScaleDetector.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mAnimator != null) {
            mAnimator.cancel();
        }
        boolean handled = mScaleDetector.onTouchEvent(ev);
        handled = mGestureDetector.onTouchEvent(ev) || handled;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return handled || super.onTouchEvent(ev);
    }
}
