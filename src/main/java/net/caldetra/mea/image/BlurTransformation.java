/*
 * Produces a blurred, shrunken copy of a bitmap for Glide's transformation pipeline. transform
 * first draws the source into a pooled bitmap scaled down by mSampling. It then copies the pixels
 * into an int array and, PASSES times, runs boxBlur along rows into a scratch buffer and along
 * columns back, before writing the array back. boxBlur uses clamp at the edges and index to walk
 * either rows or columns of the same row-major array. The radius and sampling pair feeds the disk
 * cache key, equals and hashCode, so instances with the same pair share cached results.
 */
package net.caldetra.mea.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs an image for Glide: the image is scaled down by the sampling factor and blurred with a
 * box blur run three times in each direction, which comes close to a gaussian blur of the radius.
 */
public class BlurTransformation extends BitmapTransformation {

    /**
     * Prefix of the disk cache key and part of hashCode; changing it makes blurs cached under the
     * old key no longer match.
     */
    private static final String ID = "net.caldetra.mea.image.BlurTransformation";
    private static final int PASSES = 3;

    private final int mRadius;
    private final int mSampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        // Both values are raised to at least 1: sampling divides the source size in transform, and
        // the smallest radius of 1 gives a window of 3 pixels.
        mRadius = Math.max(1, radius);
        mSampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division can reach 0 for tiny sources, e.g. a 3-pixel side with sampling 4, so
        // each side is kept at 1 or more. A 1000x600 source with sampling 4 gives 250x150, and
        // outWidth and outHeight play no part in the size.
        int width = Math.max(1, toTransform.getWidth() / mSampling);
        int height = Math.max(1, toTransform.getHeight() / mSampling);

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling makes drawBitmap at the origin fill exactly the smaller
        // bitmap; FILTER_BITMAP_FLAG smooths the downscale.
        canvas.scale(1f / mSampling, 1f / mSampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer and then columns from buffer back into
        // pixels, so after the loop the result lies in pixels, which is the array setPixels reads.
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, width, height, mRadius, true);
            boxBlur(buffer, pixels, width, height, mRadius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, with a running sum per channel; pixels
     * beyond the edge repeat the edge pixel.
     */
    static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Number of pixels averaged for each output, e.g. radius 2 gives 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sums for position 0; offsets below 0 clamp to the first pixel, so with
            // radius 2 the window reads pixels 0, 0, 0, 1 and 2.
            for (int k = -radius; k <= radius; k++) {
                int p = in[index(line, clamp(k, length), width, horizontal)];
                // The unsigned shift keeps alpha in 0..255 even when the top bit of the pixel is
                // set.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int pos = 0; pos < length; pos++) {
                out[index(line, pos, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: the clamped pixel at pos-radius drops out and the
                // clamped one at pos+radius+1 comes in, leaving the sums for pos+1.
                int leaving = in[index(line, clamp(pos - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(pos + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        // The array is row-major with the image width as stride in both directions; for columns,
        // line is the x coordinate and pos the y coordinate.
        return horizontal ? line * width + pos : pos * width + line;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Encodes both parameters, e.g. radius 25 and sampling 4 append "25_4" to ID, so
        // differently configured blurs get separate cache entries.
        messageDigest.update((ID + mRadius + "_" + mSampling).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Equality by radius and sampling lets Glide treat separately built instances with the
        // same values as the same transformation.
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).mRadius == mRadius
                && ((BlurTransformation) o).mSampling == mSampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mRadius * 1000 + mSampling * 10;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + mRadius + ", sampling=" + mSampling + ")";
    }
}
