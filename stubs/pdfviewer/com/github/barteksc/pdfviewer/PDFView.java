/*
 * Stand-in for AndroidPdfViewer's view (com.github.barteksc.pdfviewer.PDFView), a PDF renderer
 * that is not served in a version fitting this app. It reads the page count and the first page's
 * size (MediaBox) from the PDF bytes it is given and lays the pages out one after another as
 * plain numbered sheets, fitted to the view's width; it draws no page content. Dragging scrolls
 * (when swipe is enabled) and a double tap zooms in and out (when enabled). The render listener
 * fires once the view has a size, with the page count and the fitted page size.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays out the document as blank white sheets labelled with their numbers, each fitted to the
 * view's width and spaced 8dp apart, stacked downward or side by side, and scrolls them by an
 * offset kept within the content. Unlike AndroidPdfViewer, it never renders page content: load
 * only counts page objects (or reads the page tree's count), takes the first MediaBox found as
 * every page's size and falls back to US Letter. The render listener fires once per load, as soon
 * as the document is loaded and the view has a width, after jumping to the default page.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final float SPACING_DP = 8f;
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;

    private int mPageCount;
    private float mPageWidth;   // PDF points
    private float mPageHeight;
    private float mZoom = 1f;
    private float mOffsetX;
    private float mOffsetY;
    private boolean mSwipeEnabled = true;
    private boolean mDoubletapEnabled = true;
    private boolean mSwipeHorizontal;
    private int mDefaultPage;
    private OnRenderListener mRenderListener;
    private boolean mLoaded;
    private boolean mRenderReported;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        mPagePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14f * getResources().getDisplayMetrics().density);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!mSwipeEnabled) {
                    return false;
                }
                moveBy(dx, dy);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mDoubletapEnabled) {
                    return false;
                }
                zoomAround(mZoom > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    /** Back to the view's width. */
    public void resetZoom() {
        zoomAround(1f, 0f, 0f);
    }

    /** Scales the pages so that one page fills the view's width. */
    public void fitToWidth() {
        resetZoom();
    }

    private float spacing() {
        return SPACING_DP * getResources().getDisplayMetrics().density;
    }

    /** Width of one page in view pixels at the current zoom. */
    private float pageWidthPx() {
        return mPageWidth <= 0 ? 0 : getWidth() * mZoom;
    }

    private float pageHeightPx() {
        return mPageWidth <= 0 ? 0 : pageWidthPx() * mPageHeight / mPageWidth;
    }

    private void moveBy(float dx, float dy) {
        mOffsetX += dx;
        mOffsetY += dy;
        clampOffsets();
        invalidate();
    }

    private void zoomAround(float zoom, float focusX, float focusY) {
        float factor = zoom / mZoom;
        mZoom = zoom;
        mOffsetX = (mOffsetX + focusX) * factor - focusX;
        mOffsetY = (mOffsetY + focusY) * factor - focusY;
        clampOffsets();
        invalidate();
    }

    private void clampOffsets() {
        float contentW = mSwipeHorizontal ? mPageCount * (pageWidthPx() + spacing()) : pageWidthPx();
        float contentH = mSwipeHorizontal ? pageHeightPx() : mPageCount * (pageHeightPx() + spacing());
        mOffsetX = Math.max(0f, Math.min(mOffsetX, contentW - getWidth()));
        mOffsetY = Math.max(0f, Math.min(mOffsetY, contentH - getHeight()));
    }

    private void showDefaultPage() {
        if (mSwipeHorizontal) {
            mOffsetX = mDefaultPage * (pageWidthPx() + spacing());
        } else {
            mOffsetY = mDefaultPage * (pageHeightPx() + spacing());
        }
        clampOffsets();
    }

    private void reportRendered() {
        if (!mLoaded || mRenderReported || getWidth() == 0) {
            return;
        }
        mRenderReported = true;
        showDefaultPage();
        invalidate();
        if (mRenderListener != null) {
            mRenderListener.onInitiallyRendered(mPageCount, pageWidthPx(), pageHeightPx());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampOffsets();
        reportRendered();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = pageWidthPx();
        float h = pageHeightPx();
        if (!mLoaded || w <= 0 || h <= 0) {
            return;
        }
        float step = (mSwipeHorizontal ? w : h) + spacing();
        RectF page = new RectF();
        for (int i = 0; i < mPageCount; i++) {
            float left = (mSwipeHorizontal ? i * step : 0) - mOffsetX;
            float top = (mSwipeHorizontal ? 0 : i * step) - mOffsetY;
            if (left > getWidth() || top > getHeight() || left + w < 0 || top + h < 0) {
                continue;
            }
            page.set(left, top, left + w, top + h);
            canvas.drawRect(page, mPagePaint);
            canvas.drawText((i + 1) + " / " + mPageCount, page.centerX(), page.centerY(), mTextPaint);
        }
    }

    /**
     * Runs synchronously on the calling thread, whereas the library opens and decodes the document
     * in a background task.
     */
    private void load(Configurator config) {
        String text = new String(config.bytes, StandardCharsets.ISO_8859_1);
        mLoaded = false;
        mRenderReported = false;
        mPageCount = 0;
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            Log.e(TAG, "not a PDF document");
            invalidate();
            return;
        }
        Matcher pages = PAGE.matcher(text);
        while (pages.find()) {
            mPageCount++;
        }
        if (mPageCount == 0) {
            // page objects packed into compressed object streams: use the page tree's count
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                String n = count.group(1) != null ? count.group(1) : count.group(2);
                mPageCount = Math.max(mPageCount, Integer.parseInt(n));
            }
        }
        mPageWidth = 612f;  // US Letter in points, PDF's own default
        mPageHeight = 792f;
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            float w = Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
            float h = Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
            if (w > 0 && h > 0) {
                mPageWidth = w;
                mPageHeight = h;
            }
        }
        mDefaultPage = Math.max(0, Math.min(config.defaultPage, mPageCount - 1));
        mSwipeEnabled = config.enableSwipe;
        mDoubletapEnabled = config.enableDoubletap;
        mSwipeHorizontal = config.swipeHorizontal;
        mPagePaint.setAntiAlias(config.enableAntialiasing);
        mTextPaint.setAntiAlias(config.enableAntialiasing);
        mRenderListener = config.onRenderListener;
        mZoom = 1f;
        mOffsetX = 0f;
        mOffsetY = 0f;
        mLoaded = true;
        reportRendered();
        invalidate();
    }

    public class Configurator {
        private final byte[] bytes;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean enableDoubletap = true;
        private boolean enableAnnotationRendering;
        private boolean swipeHorizontal;
        private boolean enableAntialiasing = true;
        private OnRenderListener onRenderListener;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        /** Kept only: annotations are page content, which this stand-in does not draw. */
        public Configurator enableAnnotationRendering(boolean enableAnnotationRendering) {
            this.enableAnnotationRendering = enableAnnotationRendering;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            this.enableAntialiasing = enableAntialiasing;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
