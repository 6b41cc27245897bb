/*
 * Encodes a text into a QR bit matrix with ZXing, turns each module into a black or white pixel
 * and shows the bitmap in an image view. generate calls createBitmap and changes the view only
 * when a bitmap comes back, so empty content or an encoding failure leaves the current image in
 * place.
 */
package net.caldetra.mea.util.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import net.caldetra.mea.util.Log;

/**
 * Draws a text as a black-on-white QR code into an image view.
 */
public class QRCodeGenerator {

    private static final String TAG = "QRCodeGenerator";
    /**
     * This is the requested side length in pixels, and the writer scales the code to fill it.
     */
    private static final int SIZE = 512;

    public void generate(ImageView imageView, String content) {
        Bitmap bitmap = createBitmap(content);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * @return the code as a square bitmap, or null for empty content or when it cannot be encoded
     */
    private Bitmap createBitmap(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // The text is encoded as UTF-8 bytes rather than in the writer's default character set.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet zone around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            // Sizes are read from the matrix rather than from SIZE, because the writer may return
            // a larger matrix than requested.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, the layout Bitmap.createBitmap expects; for
                    // example, x=3, y=2 and width 512 give index 1027.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Log.e(TAG, "could not encode the QR code");
            return null;
        }
    }
}
