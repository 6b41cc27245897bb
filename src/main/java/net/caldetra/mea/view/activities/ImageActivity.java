/*
 * Shows one venue map layer image full screen in a zoomable view, and only while the device is in
 * landscape. onCreate loads the layer by the id from the intent and builds the cached file path
 * from the base URL and the layer's image. It then decodes the bitmap on a background thread and
 * hands it to the view on the UI thread. The activity finishes in portrait, and when the layer,
 * its image or the decoded bitmap is missing.
 */
package net.caldetra.mea.view.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.view.customViews.TouchImageView;

/**
 * Full-screen, zoomable view of a venue map layer (extra "LAYER_ID"), opened by PoiFragment when
 * the device is turned to landscape. It shows the cached layer image and closes again once the
 * device is back in portrait.
 */
public class ImageActivity extends AppCompatActivity {

    public static final String EXTRA_LAYER_ID = "LAYER_ID";

    private TouchImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before any view is built, so a launch in portrait closes without doing
        // further work.
        if (isPortrait(getResources().getConfiguration())) {
            finish();
            return;
        }

        mImageView = new TouchImageView(this);
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(mImageView);

        // A missing extra yields id -1, and the null check below covers a load that finds nothing.
        final PoiLayer layer = DatabaseController.getDaoSession().getPoiLayerDao()
                .load(getIntent().getLongExtra(EXTRA_LAYER_ID, -1));
        // The literal text "null" is treated the same as no image.
        if (layer == null || layer.getImage() == null || layer.getImage().isEmpty() || layer.getImage().equals("null")) {
            finish();
            return;
        }

        // Same cache file name as PoiFragment and the download controller use.
        String imageUrl = Endpoints.INSTANCE.getC_BASE_URL() + layer.getImage();
        // The file name is the hash of the full URL, which can be negative and then contains a
        // minus sign.
        final String imagePath = AppSettings.rootDir + "/CachedPictures/" + imageUrl.hashCode();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the UI thread, and the layer's stored height and width are
                // passed to the loader.
                final Bitmap bitmap = ImageLoader.loadLargeBitmap(imagePath, layer.getHeight(), layer.getWidth());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while decoding, for example after a turn
                        // to portrait, and the result is then dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (bitmap == null) {
                            finish();
                        } else {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "ImageActivity").start();
    }

    /**
     * This is only called when the activity handles orientation changes itself; otherwise it is
     * recreated and the check in onCreate applies.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPortrait(newConfig)) {
            finish();
        }
    }

    private static boolean isPortrait(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
