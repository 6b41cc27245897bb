/*
 * Stand-in for TileView (com.qozix.tileview.TileView), a UI library not served in a version
 * fitting this app. An image of a set size, built from detail levels whose tiles the app's
 * BitmapProvider supplies (fetched off the main thread, only those in view), with marker views on
 * top at points given at scale 1; zooms and pans as ZoomPanLayout.
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TileView extends ZoomPanLayout {
    private static final String TAG = "TileView";

    private final List<DetailLevel> mDetailLevels = new ArrayList<>();
    private final TileLayer mTileLayer;
    private final MarkerLayout mMarkerLayout;
    private BitmapProvider mBitmapProvider;
    private boolean mUpdateDetailLevelWhileZooming = true;
    private boolean mZooming;
    private DetailLevel mCurrentLevel;
    private ExecutorService mExecutor;

    public TileView(Context context) {
        this(context, null);
    }

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTileLayer = new TileLayer(context);
        mMarkerLayout = new MarkerLayout(context);
        addView(mTileLayer);
        addView(mMarkerLayout);
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        mBitmapProvider = bitmapProvider;
        mTileLayer.clear();
    }

    public void setShouldUpdateDetailLevelWhileZooming(boolean shouldUpdate) {
        mUpdateDetailLevelWhileZooming = shouldUpdate;
    }

    /**
     * A level drawn for the given scale: the image at that scale is cut into cells of tileWidth x
     * tileHeight pixels, each of which the BitmapProvider fills given a Tile carrying data.
     */
    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
        mDetailLevels.add(new DetailLevel(scale, data, tileWidth, tileHeight));
        updateDetailLevel();
    }

    /**
     * Here x and y are ints in pixels at scale 1, and the anchors are plain floats. The library's
     * addMarker takes double coordinates and nullable Float anchors, which can be mapped through
     * defineBounds; that method does not exist here.
     */
    public View addMarker(View view, int x, int y, float anchorX, float anchorY) {
        mMarkerLayout.addView(view, new MarkerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, x, y, anchorX, anchorY));
        return view;
    }

    public void removeMarker(View view) {
        mMarkerLayout.removeView(view);
    }

    @Override
    protected void onScaleChanged(float scale) {
        mMarkerLayout.setScale(scale);
        if (!mZooming || mUpdateDetailLevelWhileZooming) {
            updateDetailLevel();
        }
        mTileLayer.invalidate();
    }

    @Override
    protected void onZoomStart() {
        mZooming = true;
    }

    @Override
    protected void onZoomEnd() {
        mZooming = false;
        updateDetailLevel();
    }

    /** The level with the smallest scale at or above the current one, else the largest. */
    private void updateDetailLevel() {
        DetailLevel atOrAbove = null;
        DetailLevel largest = null;
        for (DetailLevel level : mDetailLevels) {
            if (level.scale >= getScale() && (atOrAbove == null || level.scale < atOrAbove.scale)) {
                atOrAbove = level;
            }
            if (largest == null || level.scale > largest.scale) {
                largest = level;
            }
        }
        DetailLevel best = atOrAbove != null ? atOrAbove : largest;
        if (best != mCurrentLevel) {
            mCurrentLevel = best;
            mTileLayer.clear();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        mTileLayer.clear();
    }

    private ExecutorService executor() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, TAG);
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return mExecutor;
    }

    private static final class DetailLevel {
        final float scale;
        final Object data;
        final int tileWidth;
        final int tileHeight;

        DetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
            this.scale = scale;
            this.data = data;
            this.tileWidth = Math.max(1, tileWidth);
            this.tileHeight = Math.max(1, tileHeight);
        }
    }

    /** Draws the current level's tiles that are in view, asking for those not yet fetched. */
    private final class TileLayer extends View {
        private final Map<String, Bitmap> mBitmaps = new HashMap<>();
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect mDest = new Rect();
        private int mGeneration;

        TileLayer(Context context) {
            super(context);
        }

        void clear() {
            mGeneration++;
            mBitmaps.clear();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final DetailLevel level = mCurrentLevel;
            if (level == null || mBitmapProvider == null || getScale() <= 0) {
                return;
            }
            // cell size in view pixels at the current scale
            float cellW = level.tileWidth / level.scale * getScale();
            float cellH = level.tileHeight / level.scale * getScale();
            int contentW = getScaledWidth();
            int contentH = getScaledHeight();
            int firstCol = (int) Math.max(0, TileView.this.getScrollX() / cellW);
            int firstRow = (int) Math.max(0, TileView.this.getScrollY() / cellH);
            int lastCol = (int) Math.min(Math.ceil(contentW / cellW) - 1, (TileView.this.getScrollX() + TileView.this.getWidth()) / cellW);
            int lastRow = (int) Math.min(Math.ceil(contentH / cellH) - 1, (TileView.this.getScrollY() + TileView.this.getHeight()) / cellH);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    String key = row + ":" + col;
                    if (!mBitmaps.containsKey(key)) {
                        fetch(level, row, col, key);
                        continue;
                    }
                    Bitmap bitmap = mBitmaps.get(key);
                    if (bitmap == null) {
                        continue; // being fetched
                    }
                    mDest.set((int) (col * cellW), (int) (row * cellH),
                            (int) Math.min(contentW, (col + 1) * cellW), (int) Math.min(contentH, (row + 1) * cellH));
                    canvas.drawBitmap(bitmap, null, mDest, mPaint);
                }
            }
        }

        private void fetch(final DetailLevel level, int row, int col, final String key) {
            mBitmaps.put(key, null);
            final int generation = mGeneration;
            final Tile tile = new Tile(level.data, row, col);
            final BitmapProvider provider = mBitmapProvider;
            final Context context = getContext();
            executor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = provider.getBitmap(tile, context);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "tile " + key + " failed", e);
                    }
                    final Bitmap result = bitmap;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration && result != null) {
                                mBitmaps.put(key, result);
                                invalidate();
                            }
                        }
                    });
                }
            });
        }
    }
}
