/*
 * Its public methods mirror a view's callbacks. onSizeChanged lays out the bar rectangle. draw
 * paints the bar, its letters and a centred preview of the section under the finger. onTouchEvent
 * turns a y position on the bar into a section and moves the list there through the indexer. The
 * sections are copied from the indexer in setAdapter, so it has to be called again when the
 * adapter changes. Show, hide and the auto-hide timer share one main-looper Handler, and nothing
 * is drawn or hit-tested before onSizeChanged has set mIndexBarRect.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.lang.reflect.Method;

/**
 * The index bar drawn over the right edge of a list: touching or dragging over a letter jumps to
 * that section. The sections come from the list adapter when it is a SectionIndexer, or from the
 * indexer its getIndexer() returns.
 */
public class IndexScroller {

    /**
     * Milliseconds the bar stays visible, when auto-hide is on, after show() or after a touch on
     * the bar ends.
     */
    private static final long AUTO_HIDE_DELAY = 2000L;

    private final ListView mListView;
    private final float mDensity;
    private final float mScaledDensity;
    private final float mIndexBarWidth;
    private final float mIndexBarMargin;
    private final float mPreviewPadding;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mListViewWidth;
    private int mListViewHeight;
    /**
     * Section under the finger while indexing, or -1 when there is none; draw shows the preview
     * only for a valid index.
     */
    private int mCurrentSection = -1;
    private boolean mIsIndexing = false;
    private boolean mVisible = true;
    private boolean mAutoHide = false;
    private boolean mShowIndexContainer = true;
    private RectF mIndexBarRect;
    private SectionIndexer mIndexer;
    private String[] mSections;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public IndexScroller(Context context, ListView listView) {
        mListView = listView;
        mDensity = context.getResources().getDisplayMetrics().density;
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Sizes are given in dp and multiplied by density: at density 2 the bar is 40 px wide with
        // a 12 px margin and 10 px preview padding.
        mIndexBarWidth = 20 * mDensity;
        mIndexBarMargin = 6 * mDensity;
        mPreviewPadding = 5 * mDensity;

        mBarPaint.setColor(Color.BLACK);
        mBarPaint.setAlpha(64);
        mIndexPaint.setColor(Color.WHITE);
        // Text sizes use scaledDensity so they follow the user's font scale, unlike the bar
        // geometry.
        mIndexPaint.setTextSize(11 * mScaledDensity);
        mPreviewPaint.setColor(Color.BLACK);
        mPreviewPaint.setAlpha(96);
        mPreviewTextPaint.setColor(Color.WHITE);
        mPreviewTextPaint.setTextSize(50 * mScaledDensity);

        setAdapter(listView.getAdapter());
    }

    public void setAutoHide(boolean autoHide) {
        mAutoHide = autoHide;
    }

    public void setShowIndexContainer(boolean show) {
        mShowIndexContainer = show;
    }

    public void setIndexPaintColor(int color) {
        mIndexPaint.setColor(color);
    }

    public void show() {
        mVisible = true;
        // A pending hide is removed before a new one is posted, so repeated show calls restart the
        // countdown instead of stacking hides.
        mHandler.removeCallbacks(mHideRunnable);
        mListView.invalidate();
        if (mAutoHide) {
            mHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY);
        }
    }

    public void hide() {
        mVisible = false;
        mHandler.removeCallbacks(mHideRunnable);
        mListView.invalidate();
    }

    public void setAdapter(Adapter adapter) {
        mIndexer = findIndexer(adapter);
        // Sections are turned into strings once here; later changes in the indexer's sections are
        // not seen until setAdapter runs again.
        Object[] sections = mIndexer == null ? null : mIndexer.getSections();
        if (sections == null) {
            mSections = null;
        } else {
            mSections = new String[sections.length];
            for (int i = 0; i < sections.length; i++) {
                mSections[i] = String.valueOf(sections[i]);
            }
        }
        mListView.invalidate();
    }

    private static SectionIndexer findIndexer(Adapter adapter) {
        if (adapter == null) {
            return null;
        }
        if (adapter instanceof SectionIndexer) {
            return (SectionIndexer) adapter;
        }
        try {
            // An adapter that is not a SectionIndexer may still expose a public no-argument
            // getIndexer. Any reflection failure, or a result of another type, gives null, and
            // then nothing is drawn.
            Method getIndexer = adapter.getClass().getMethod("getIndexer");
            Object indexer = getIndexer.invoke(adapter);
            return indexer instanceof SectionIndexer ? (SectionIndexer) indexer : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mListViewWidth = w;
        mListViewHeight = h;
        // A strip along the right edge, inset by the margin: with w = 1080, margin 12 and width 40
        // it spans x 1028 to 1068 and y 12 to h - 12.
        mIndexBarRect = new RectF(w - mIndexBarMargin - mIndexBarWidth, mIndexBarMargin,
                w - mIndexBarMargin, h - mIndexBarMargin);
    }

    public boolean contains(float x, float y) {
        // Only the left edge, top and bottom are tested, so a touch in the margin right of the bar
        // also counts as on the bar.
        return mIndexBarRect != null && x >= mIndexBarRect.left && y >= mIndexBarRect.top
                && y <= mIndexBarRect.top + mIndexBarRect.height();
    }

    public void draw(Canvas canvas) {
        if (!mVisible || mIndexBarRect == null || mSections == null || mSections.length == 0) {
            return;
        }
        if (mShowIndexContainer) {
            canvas.drawRoundRect(mIndexBarRect, 5 * mDensity, 5 * mDensity, mBarPaint);
        }

        if (mCurrentSection >= 0 && mCurrentSection < mSections.length) {
            String letter = mSections[mCurrentSection];
            float textWidth = mPreviewTextPaint.measureText(letter);
            // The preview is a square whose side is the text's line height plus padding on both
            // sides, centred in the list.
            float size = 2 * mPreviewPadding + mPreviewTextPaint.descent() - mPreviewTextPaint.ascent();
            RectF previewRect = new RectF((mListViewWidth - size) / 2, (mListViewHeight - size) / 2,
                    (mListViewWidth - size) / 2 + size, (mListViewHeight - size) / 2 + size);
            canvas.drawRoundRect(previewRect, 5 * mDensity, 5 * mDensity, mPreviewPaint);
            // The -1 and +1 shift the glyph slightly left and down inside the square.
            canvas.drawText(letter, previewRect.left + (size - textWidth) / 2 - 1,
                    previewRect.top + mPreviewPadding - mPreviewTextPaint.ascent() + 1, mPreviewTextPaint);
        }

        // Letters share the bar's height minus a margin at top and bottom: with a 1000 px bar, 12
        // px margin and 27 sections each slot is (1000 - 24) / 27, about 36.1 px.
        float sectionHeight = (mIndexBarRect.height() - 2 * mIndexBarMargin) / mSections.length;
        // Centres each letter's line height in its slot; subtracting ascent, which is negative,
        // moves from the slot's top to the text baseline.
        float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
        for (int i = 0; i < mSections.length; i++) {
            float paddingLeft = (mIndexBarWidth - mIndexPaint.measureText(mSections[i])) / 2;
            canvas.drawText(mSections[i], mIndexBarRect.left + paddingLeft,
                    mIndexBarRect.top + mIndexBarMargin + sectionHeight * i + paddingTop - mIndexPaint.ascent(),
                    mIndexPaint);
        }
    }

    /** True while the touch belongs to the index bar. */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press on a visible bar starts indexing; otherwise false is returned and
                // the list handles the touch.
                if (mVisible && contains(ev.getX(), ev.getY())) {
                    mIsIndexing = true;
                    mHandler.removeCallbacks(mHideRunnable);
                    scrollToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once indexing has started, every move is consumed, but only moves inside the bar
                // change the section.
                if (mIsIndexing) {
                    if (contains(ev.getX(), ev.getY())) {
                        scrollToSection(ev.getY());
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    // Resetting the section removes the preview on the next draw.
                    mCurrentSection = -1;
                    mListView.invalidate();
                    if (mAutoHide) {
                        mHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void scrollToSection(float y) {
        if (mSections == null || mSections.length == 0 || mIndexer == null) {
            return;
        }
        float sectionHeight = (mIndexBarRect.height() - 2 * mIndexBarMargin) / mSections.length;
        // Reverses the layout used in draw: y = 100 with top 12, margin 12 and 36.1 px slots gives
        // 76 / 36.1 = 2.1, so section 2. The clamp maps touches in the margins to the first or
        // last section.
        int section = (int) ((y - mIndexBarRect.top - mIndexBarMargin) / sectionHeight);
        section = Math.max(0, Math.min(mSections.length - 1, section));
        mCurrentSection = section;
        // The indexer turns the section into the list position to jump to.
        mListView.setSelection(mIndexer.getPositionForSection(section));
        mListView.invalidate();
    }
}
