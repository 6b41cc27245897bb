package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: my QR badge (job 37, the scanner, is open: see the report). */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest {

    // job 38: the badge tile shows a QR code that reads back as the user's id
    @Test
    public void badgeShowsOwnQrCode() throws Exception {
        AppDriver app = AppDriver.loginAs("anna", "Summit#2024");
        app.activity.findViewById(R.id.qrcodeImage).performClick();
        app.settle();
        assertTrue(app.visibleTexts().toString(), ViewController.getCurrentFragment() instanceof QRCodeFragment);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("p-anna"));

        Bitmap qr = ((BitmapDrawable) ((ImageView) app.activity.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));
        assertEquals("p-anna", read.getText());
    }
}
