package net.caldetra.mea.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import net.caldetra.mea.util.Log;

import java.io.ByteArrayOutputStream;

/** Image size and encoding helpers. */
public class ImageUtils {

    private static final String TAG = "ImageUtils";
    /** Longest side of a profile photo that is sent to the server. */
    private static final int MAX_UPLOAD_SIZE = 1024;
    private static final int JPEG_QUALITY = 85;

    public interface ImageUtilsCb {
        void onFinishConvertBase64(String encodedImage);

        void onFailConvertBase64();
    }

    private ImageUtils() {
    }

    /**
     * The largest power of two to divide the image by while both sides stay at least the
     * requested size; 1 when no size is requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the image file off the main thread, scales it to at most 1024 px on its longest side
     * and encodes it as Base64 JPEG. The callback runs on the main thread.
     */
    public static void convertImageFileToBase64(final String path, final ImageUtilsCb callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String encoded = encodeFile(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (encoded == null) {
                            callback.onFailConvertBase64();
                        } else {
                            callback.onFinishConvertBase64(encoded);
                        }
                    }
                });
            }
        }, "ImageToBase64").start();
    }

    private static String encodeFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, MAX_UPLOAD_SIZE, MAX_UPLOAD_SIZE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, MAX_UPLOAD_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output);
            return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
        } catch (RuntimeException | OutOfMemoryError e) {
            Log.e(TAG, "could not encode " + path + ": " + e.getMessage());
            return null;
        }
    }
}
