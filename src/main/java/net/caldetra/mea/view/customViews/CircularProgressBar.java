/*
 * Draws a progress ring directly on the canvas, with no child views. The colour setter and the
 * progress setter change shared Paint state and call invalidate, and onDraw reads that state again
 * on each pass, so either can be called in any order.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.caldetra.mea.R;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100) over a faint track.
 */
public class CircularProgressBar extends View {

    private float mProgress = 0f;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircularProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Both paints use the same 4dp stroke; onDraw insets the oval by half of the progress
        // stroke, so the track relies on this width being equal.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        setProgressbarColor(ContextCompat.getColor(context, R.color.meaBlue));
    }

    public void setProgressbarColor(int color) {
        mProgressPaint.setColor(color);
        // The track is the progress colour at one fifth of its alpha, e.g. an opaque colour (alpha
        // 255) gives a track with alpha 51.
        mTrackPaint.setColor(Color.argb(Color.alpha(color) / 5, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    /** @param progress percent, clamped to 0..100 */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is drawn outside the path, so the oval is pulled in by that much to keep
        // the ring inside the view.
        float inset = mProgressPaint.getStrokeWidth() / 2f;
        // The ring is a circle as large as the smaller side of the padded area; with width 200,
        // height 100 and no padding, size is 100 and left becomes 50, so the circle is centred
        // horizontally.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mOval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(mOval, mTrackPaint);
        // Starts at -90 degrees, which is the top, and sweeps clockwise in proportion: progress 25
        // gives a 90 degree arc.
        canvas.drawArc(mOval, -90f, 360f * mProgress / 100f, false, mProgressPaint);
    }
}
