package net.caldetra.mea.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a bitmap as a Base64 JPEG off the main thread, e.g. the photo of a wall post. The
 * callback runs on the main thread with completed false when the encoding failed.
 */
public class ImageToBase64 extends AsyncTask<Bitmap, Void, String> {

    private static final String TAG = "ImageToBase64";
    private static final int JPEG_QUALITY = 85;

    public interface ImgBase64Callbacks {
        void finishConverting(boolean completed, String base64Img);
    }

    private final ImgBase64Callbacks mCallbacks;

    public ImageToBase64(ImgBase64Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        if (bitmaps.length == 0 || bitmaps[0] == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (!bitmaps[0].compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)) {
                return null;
            }
            return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
        } catch (RuntimeException | OutOfMemoryError e) {
            Log.e(TAG, "could not encode image: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String base64Img) {
        if (mCallbacks != null) {
            mCallbacks.finishConverting(base64Img != null, base64Img);
        }
    }
}
