/*
 * Writes a bitmap into MediaStore in two steps: it inserts a row describing the image to obtain
 * its uri, then streams the JPEG bytes into that uri. If anything fails after the insert,
 * including an exception, the row is deleted again.
 */
package net.caldetra.mea.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves bitmaps into the device's photo gallery (MediaStore) as JPEG.
 */
public class CapturePhotoUtils {

    private static final String TAG = "CapturePhotoUtils";

    /**
     * Only static use; no instances.
     */
    private CapturePhotoUtils() {
    }

    /**
     * Adds the bitmap to the gallery under the given title. Returns false, and leaves no empty
     * gallery entry behind, when the image could not be written.
     */
    public static boolean insertImage(ContentResolver contentResolver, Bitmap source, String title) {
        if (source == null) {
            return false;
        }

        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the division of
        // the same timestamp by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        // Declared outside the try so the catch can still delete a row that was already inserted.
        Uri uri = null;
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = contentResolver.openOutputStream(uri);
            if (out == null) {
                contentResolver.delete(uri, null, null);
                return false;
            }
            boolean written;
            try {
                // Compress returns false when it could not write; the finally closes the stream in
                // either case.
                written = source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            if (!written) {
                contentResolver.delete(uri, null, null);
            }
            // True only when the row exists and the JPEG bytes were written into it.
            return written;
        } catch (Exception e) {
            Log.e(TAG, "could not save image to the gallery: " + e.getMessage());
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            return false;
        }
    }
}
