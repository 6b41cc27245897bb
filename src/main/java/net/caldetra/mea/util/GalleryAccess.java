package net.caldetra.mea.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the picture a gallery or document picker returned as a bitmap.
 */
public class GalleryAccess {

    private final Activity mActivity;

    public GalleryAccess(Activity activity) {
        mActivity = activity;
    }

    /**
     * Decodes the picture behind the result intent's data uri. With maxSize above 0 the picture is
     * scaled down by powers of two until neither side is larger than maxSize; -1 keeps its size.
     * Returns null when the data cannot be decoded.
     */
    public Bitmap loadBitmap(Intent data, int maxSize) throws IOException {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > maxSize || bounds.outHeight / sampleSize > maxSize) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
        }
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
