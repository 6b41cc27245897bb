/*
 * Clips an image view's drawing to an oval or a rounded rectangle and can stroke a matching
 * outline. shape() rebuilds one reused path from the current size and corner radius on every draw,
 * so size or radius changes need no extra bookkeeping. onDraw clips the image content to that
 * path. When setMutateBackground(true) was called, draw also clips the background. The border is
 * stroked after the clip is restored, so the path does not cut it off. Each setter stores its
 * value and calls invalidate, so the next frame uses it.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * ImageView for pictures that Glide loads into it, drawn clipped to a circle, or to a rounded
 * rectangle once a corner radius is set. A border is drawn once a border colour is set.
 */
public class RoundedImageViewGlide extends AppCompatImageView {

    /** Negative: clip to a circle (oval). */
    private float mCornerRadius = -1f;
    private boolean mMutateBackground = false;
    private boolean mHasBorder = false;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by shape() and onDraw, so no Path or RectF is allocated while drawing.
     */
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageViewGlide(Context context) {
        super(context);
        init();
    }

    public RoundedImageViewGlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageViewGlide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel: at a display density of 3 the stroke is 3 px wide.
        mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /** @param radius corner radius in pixels */
    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        mHasBorder = true;
        invalidate();
    }

    /** Whether the background is clipped to the same shape as the image. */
    public void setMutateBackground(boolean mutateBackground) {
        mMutateBackground = mutateBackground;
        invalidate();
    }

    private Path shape() {
        mClipPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        // A negative radius picks the oval; a radius of 0 gives a plain rectangle.
        if (mCornerRadius < 0) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        return mClipPath;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mMutateBackground) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        // Clipping before super.draw also cuts the background drawable to the shape; onDraw then
        // clips again inside this clip.
        canvas.clipPath(shape());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore wrap only the image, so the border below is drawn without the clip.
        int save = canvas.save();
        canvas.clipPath(shape());
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mHasBorder) {
            // A stroke is centred on its outline, so insetting by half its width keeps it fully
            // inside the view; a 3 px stroke is inset by 1.5 px.
            float inset = mBorderPaint.getStrokeWidth() / 2f;
            mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            if (mCornerRadius < 0) {
                canvas.drawOval(mRect, mBorderPaint);
            } else {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
            }
        }
    }
}
