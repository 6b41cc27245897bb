/*
 * Stand-in for TileView's image source (com.qozix.tileview.graphics.BitmapProvider): the app
 * supplies each tile's bitmap. Called off the main thread.
 */
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
