/*
 * Stand-in for TileView's float helpers (com.qozix.tileview.geom.FloatMathHelper); TileView is a
 * UI library not served in a version fitting this app.
 */
package com.qozix.tileview.geom;

public final class FloatMathHelper {
    private FloatMathHelper() {
    }

    /** A pixel position at scale 1 moved to the given scale, rounded to the nearest pixel. */
    public static int scale(int value, float scale) {
        return (int) (value * scale + 0.5f);
    }
}
