/*
 * Adds pinch zoom, double tap zoom and panning to an image view by switching it to the MATRIX
 * scale type while zoomed. Every touch goes to a ScaleGestureDetector and a GestureDetector. Their
 * callbacks lead into zoomBy, resetZoom and the pan in onScroll, which edit mMatrix, call
 * fixTranslation to keep the image on screen and then apply the matrix. mZoom is the factor
 * relative to the resting view and stays between 1 and MAX_ZOOM; at 1 the resting scale type draws
 * the image. canScrollHorizontally reads the mapped image bounds to tell a parent whether panning
 * is still possible.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that can be zoomed with two fingers or a double tap and panned while zoomed. At zoom
 * 1 it shows the image with its own scale type; a single tap counts as a click. While zoomed it
 * reports horizontal scrollability, so a surrounding ViewPager only pages once the image edge is
 * reached.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix mMatrix;
    /**
     * Scale type set from outside; restored whenever the zoom returns to 1.
     */
    private ScaleType mRestingScaleType;
    /**
     * 1 means not zoomed; zoomBy keeps the value within 1 to MAX_ZOOM.
     */
    private float mZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        mRestingScaleType = getScaleType();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so successive
                // calls multiply into mZoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, so a double tap does not also count
                // as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 resets, otherwise the image zooms to 2.5x around the
                // tap point.
                if (mZoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is ignored at zoom 1 and while a pinch is in progress. The distances are
                // the previous position minus the new one, hence the negation so the image follows
                // the finger.
                if (mZoom > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /**
     * Back to the unzoomed image in the scale type last set from outside.
     */
    public void resetZoom() {
        // Also reached from the super constructor through setImageDrawable, before init ran.
        if (mMatrix == null) {
            return;
        }
        mZoom = 1f;
        mMatrix.reset();
        // Calling super skips the override, so the resting type is not recorded again; the view
        // then lays the image out by that type itself.
        super.setScaleType(mRestingScaleType);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is set only while zoomed, so only other types count as the resting one.
        if (scaleType != ScaleType.MATRIX) {
            mRestingScaleType = scaleType;
            mZoom = 1f;
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image starts unzoomed.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event and the view always consumes the gesture, so taps,
        // pinches and pans all reach this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Unzoomed, horizontal swipes are left to a parent.
        if (mZoom <= 1f) {
            return false;
        }
        RectF bounds = getImageBounds();
        if (bounds == null) {
            return false;
        }
        if (direction < 0) {
            // Half a pixel of slack absorbs float rounding after fixTranslation pinned an edge
            // exactly to the view edge.
            return bounds.left < -0.5f;
        }
        return bounds.right > getWidth() + 0.5f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (mZoom <= 1f) {
            // Start from what the resting scale type shows right now.
            mMatrix.set(getImageMatrix());
            // The copy starts the zoom from the fit the resting type computed. Calling super
            // rather than the override keeps mRestingScaleType at the value set from outside.
            super.setScaleType(ScaleType.MATRIX);
        }
        // Clamped target: at zoom 3 a factor of 2 gives min(4, 6) = 4, and the matrix is scaled
        // only by the remaining 4 / 3.
        float target = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        float applied = target / mZoom;
        mZoom = target;

        // A pinch that would go below 1 clamps to exactly 1 and falls back to the resting scale
        // type.
        if (mZoom <= 1f) {
            resetZoom();
            return;
        }
        mMatrix.postScale(applied, applied, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // The intrinsic size mapped through the matrix gives the image's on-screen rectangle; it
        // matches the drawing only while zoomed.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Keeps the zoomed image on screen: a side smaller than the view is centred, a larger one may
     * not leave a gap at its edges.
     */
    private void fixTranslation() {
        RectF bounds = getImageBounds();
        if (bounds == null) {
            return;
        }
        mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
    }

    /**
     * Shift for one axis. With a view of 1000 and an image at 100..700, size 600 fits, so it moves
     * by (1000 - 600) / 2 - 100 = 100 to be centred. An image at -200..1200 is larger and covers
     * both edges, so the shift is 0. An image at 50..1550 leaves a gap at the start and moves by
     * -50.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
