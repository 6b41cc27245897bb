/*
 * Stand-in for Bubble Picker's view (com.kienht.bubblepicker.rendering.BubblePicker), a UI library
 * not served in a version fitting this app (the original draws with OpenGL). It reads every item
 * of its adapter once, in order, and packs them as circles around the centre, largest size first
 * in the middle; a bubble's radius grows with its size from the list given to setBubbleSizes
 * (0..25, read when laid out). A tap selects or deselects a bubble and tells the listener.
 * Bubbles are placed at once, with no animation.
 */
package com.kienht.bubblepicker.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.kienht.bubblepicker.BubblePickerListener;
import com.kienht.bubblepicker.adapter.BubblePickerAdapter;
import com.kienht.bubblepicker.model.BubbleGradient;
import com.kienht.bubblepicker.model.PickerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BubblePicker extends View {
    private static final float MAX_SIZE = 25f;

    private final List<Bubble> mBubbles = new ArrayList<>();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Float> mBubbleSizes;
    private BubblePickerListener mListener;
    private boolean mCenterImmediately;
    private boolean mPlaced;

    public BubblePicker(Context context) {
        this(context, null);
    }

    public BubblePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(BubblePickerAdapter adapter) {
        mBubbles.clear();
        if (adapter != null) {
            int count = adapter.getTotalCount();
            for (int i = 0; i < count; i++) {
                mBubbles.add(new Bubble(i, adapter.getItem(i)));
            }
        }
        mPlaced = false;
        invalidate();
    }

    /** Sizes by item position, 0..25; the list is read when the bubbles are laid out. */
    public void setBubbleSizes(List<Float> bubbleSizes) {
        mBubbleSizes = bubbleSizes;
        mPlaced = false;
        invalidate();
    }

    /** Kept only: bubbles are always placed at once. */
    public void setCenterImmediately(boolean centerImmediately) {
        mCenterImmediately = centerImmediately;
    }

    public void setListener(BubblePickerListener listener) {
        mListener = listener;
    }

    /** Nothing runs between frames, so there is nothing to pause or resume. */
    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPlaced = false;
    }

    private void place() {
        mPlaced = true;
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || mBubbles.isEmpty()) {
            return;
        }
        float unit = Math.min(w, h) / 2f;
        // a ring of bubbles should still fit: shrink the base radius as their number grows
        float maxRadius = Math.min(unit * 0.45f, unit * 1.6f / (float) Math.sqrt(mBubbles.size()));
        float minRadius = maxRadius * 0.45f;
        for (Bubble b : mBubbles) {
            float size = 0f;
            if (mBubbleSizes != null && b.position < mBubbleSizes.size() && mBubbleSizes.get(b.position) != null) {
                size = Math.max(0f, Math.min(MAX_SIZE, mBubbleSizes.get(b.position)));
            }
            b.radius = minRadius + (maxRadius - minRadius) * size / MAX_SIZE;
        }
        List<Bubble> bySize = new ArrayList<>(mBubbles);
        Collections.sort(bySize, new Comparator<Bubble>() {
            @Override
            public int compare(Bubble a, Bubble b) {
                return Float.compare(b.radius, a.radius);
            }
        });
        float cx = w / 2f;
        float cy = h / 2f;
        List<Bubble> placed = new ArrayList<>();
        float gap = 4f * getResources().getDisplayMetrics().density;
        for (Bubble b : bySize) {
            // walk out along a spiral from the centre to the first free spot
            for (float t = 0f; ; t += 0.2f) {
                float distance = t * gap;
                b.x = cx + distance * (float) Math.cos(t);
                b.y = cy + distance * (float) Math.sin(t);
                boolean free = true;
                for (Bubble other : placed) {
                    if (Math.hypot(b.x - other.x, b.y - other.y) < b.radius + other.radius + gap) {
                        free = false;
                        break;
                    }
                }
                if (free || distance > w + h) {
                    break;
                }
            }
            placed.add(b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mPlaced) {
            place();
        }
        for (Bubble b : mBubbles) {
            drawBubble(canvas, b);
        }
    }

    private void drawBubble(Canvas canvas, Bubble b) {
        PickerItem item = b.item;
        BubbleGradient gradient = item.getGradient();
        int start = gradient != null ? gradient.getStartColor() : Color.GRAY;
        int end = gradient != null ? gradient.getEndColor() : Color.GRAY;
        int alpha = b.selected ? 255 : Math.round(255 * Math.max(0f, Math.min(1f, item.getOverlayAlpha())));
        boolean vertical = gradient != null && gradient.getDirection() == BubbleGradient.VERTICAL;
        mFillPaint.setShader(null);
        mFillPaint.setColor(Color.WHITE);
        canvas.drawCircle(b.x, b.y, b.radius, mFillPaint);
        mFillPaint.setShader(new LinearGradient(
                vertical ? b.x : b.x - b.radius, vertical ? b.y - b.radius : b.y,
                vertical ? b.x : b.x + b.radius, vertical ? b.y + b.radius : b.y,
                start, end, Shader.TileMode.CLAMP));
        mFillPaint.setAlpha(alpha);
        canvas.drawCircle(b.x, b.y, b.radius, mFillPaint);

        String title = item.getTitle();
        if (title == null || title.isEmpty()) {
            return;
        }
        String[] lines = title.split("\n");
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.getTextSize(),
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        float widest = 0f;
        for (String line : lines) {
            widest = Math.max(widest, mTextPaint.measureText(line));
        }
        float room = b.radius * 1.6f;
        if (widest > room) {
            mTextPaint.setTextSize(textSize * room / widest);
        }
        if (lines.length * mTextPaint.getFontSpacing() > room) {
            mTextPaint.setTextSize(mTextPaint.getTextSize() * room / (lines.length * mTextPaint.getFontSpacing()));
        }
        mTextPaint.setColor(b.selected ? Color.WHITE : item.getTextColor());
        float lineHeight = mTextPaint.getFontSpacing();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float y = b.y - lineHeight * (lines.length - 1) / 2f - (fm.ascent + fm.descent) / 2f;
        for (String line : lines) {
            canvas.drawText(line, b.x, y, mTextPaint);
            y += lineHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lifted over a bubble counts here, and a drag moves nothing, where the
        // library's view pushes its bubbles around with a swipe.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                Bubble hit = bubbleAt(event.getX(), event.getY());
                if (hit != null) {
                    hit.selected = !hit.selected;
                    invalidate();
                    if (mListener != null) {
                        if (hit.selected) {
                            mListener.onBubbleSelected(hit.item);
                        } else {
                            mListener.onBubbleDeselected(hit.item);
                        }
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Bubble bubbleAt(float x, float y) {
        if (!mPlaced) {
            place();
        }
        for (Bubble b : mBubbles) {
            if (Math.hypot(x - b.x, y - b.y) <= b.radius) {
                return b;
            }
        }
        return null;
    }

    private static final class Bubble {
        final int position;
        final PickerItem item;
        float x;
        float y;
        float radius;
        boolean selected;

        Bubble(int position, PickerItem item) {
            this.position = position;
            this.item = item;
        }
    }
}
