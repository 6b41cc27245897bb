package net.caldetra.mea.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.caldetra.mea.util.KeyczarHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import java.io.File;

/**
 * Folders and images of the app's file cache. Downloaded files are stored encrypted (see
 * FileDownloadController), so images are decrypted before they are decoded.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private ImageLoader() {
    }

    /** Creates each folder below root; returns how many could not be created. */
    public static int createDirs(File root, String[] dirs) {
        int failed = 0;
        for (String dir : dirs) {
            File folder = new File(root, dir);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                Log.e(TAG, "could not create " + folder);
                failed++;
            }
        }
        return failed;
    }

    /** The cached image at path in full size, null when it is missing or unreadable. */
    public static Bitmap loadBitmap(String path) {
        byte[] data = readImage(path);
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The cached image at path, scaled down by a power of two as far as it stays at least the
     * given size, so large images don't exhaust the memory.
     */
    public static Bitmap loadLargeBitmap(String path, int reqHeight, int reqWidth) {
        byte[] data = readImage(path);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The decrypted bytes of a cached file; a file that is not encrypted is read as it is. */
    private static byte[] readImage(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] raw;
        try {
            raw = Utils.fileToByteArray(path);
        } catch (Exception e) {
            Log.e(TAG, "could not read " + path + ": " + e.getMessage());
            return null;
        }
        try {
            return KeyczarHelper.getDecryptedByteArray(raw);
        } catch (Exception e) {
            return raw;
        }
    }
}
