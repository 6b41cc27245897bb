/*
 * Plays one video in a WebView and flips the activity between portrait and landscape based on
 * accelerometer readings. onCreateView restores the size and video id, inflates the layout and
 * builds the sensor listener. onStart loads an HTML page with an iframe and a JavaScript function
 * adjustMapSize. onResume and onPause register and unregister the listener, so orientation
 * switches happen only while the fragment is resumed. Each switch resizes the iframe by calling
 * adjustMapSize through a javascript: URL.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class YoutubeWebFragment extends MeaFragment{
    /**
     * Static, so setName on any instance changes what getName returns for every instance.
     */
    private static String mName;
    private SensorEventListener mSensorEventListener;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    private WebView mVideoView;
    private String mVideoId;
    private int mWidth;
    private int mHeight;
    private View mVideoLayout;
    /**
     * Starting at true means the first upright or flat reading enters the portrait branch and
     * resizes the frame, while the landscape branch needs a prior portrait state.
     */
    private boolean mIsLandscape = true;
    private final static String TAG = "YoutubeWebFragment";

    public YoutubeWebFragment(){
        super();
    }

    /**
     * Width and height are pixel values; onStart converts them to dp for the iframe.
     */
    public YoutubeWebFragment(int width, int height, String videoId){
        super();
        mWidth = width;
        mHeight = height;
        mVideoId = videoId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Saved values win over constructor values, and each default keeps the current field when
        // a key is absent.
        if (savedInstanceState != null) {
            mWidth = savedInstanceState.getInt("width", mWidth);
            mHeight = savedInstanceState.getInt("height", mHeight);
            mVideoId = savedInstanceState.getString("videoId", mVideoId);
        }
        mVideoLayout = inflater.inflate(R.layout.youtube_fragment, container, false);

        // Must run after inflation, because the listener setup looks up the WebView inside
        // mVideoLayout.
        initPositionSensor();
        return mVideoLayout;
    }

    private void initPositionSensor(){
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mVideoView = (WebView) mVideoLayout.findViewById(R.id.meaWebView);

        mSensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {

                // Wert x-Achse, dieser ist im Querformat wenn das Gerät links auf der langen Seite liegt
                float axisX = event.values[0];

                // Wert y-Achse y, dieser ist im Standard-Hochformat, Gerät steht gerade (passt nicht auf Tisch)
                float axisY = event.values[1];

                // Wert z-Achse, dieser überwiegt wenn das Gerät flach liegt
                float axisZ = event.values[2];

                // Landscape wins when |x| exceeds both signed y and |z|, and only from portrait.
                // For example, x=-9, y=1, z=2 picks reverse landscape.
                if (((Math.abs(axisX) > axisY) && (Math.abs(axisX) > Math.abs(axisZ)))
                        && (mIsLandscape == false)){
                    mIsLandscape = true;
                    mActivity.findViewById(R.id.titleBar).setVisibility(View.GONE);
                    // Both inner checks repeat the outer condition, so only the sign of x chooses
                    // reverse or normal landscape.
                    if (((Math.abs(axisX) > axisY) && (Math.abs(axisX) > Math.abs(axisZ)))
                            && axisX < 0){
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    if (((Math.abs(axisX) > axisY) && (Math.abs(axisX) > Math.abs(axisZ)))
                            && axisX >= 0){
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // The frame gets the full display width and 90% of its height, both converted
                    // to dp.
                    mVideoView.loadUrl(String.format(Locale.ENGLISH, "javascript:adjustMapSize(%d, %d);",  (int)(Utils.convertPixelsToDp(metrics.widthPixels)), (int)(Utils.convertPixelsToDp(metrics.heightPixels * 0.9F))));
                }

                else if (((axisY > Math.abs(axisX)) && (axisY > Math.abs(axisZ)))
                        || ((Math.abs(axisZ) * 0.8 > axisY) && (Math.abs(axisZ) * 0.8 > Math.abs(axisX)) && mIsLandscape == true)){

                    // Reached when y dominates both other axes, or when the device lies flat
                    // (0.8·|z| above y and |x|) while in landscape. For example, x=1, y=9.5, z=1
                    // gives portrait.
                    mIsLandscape = false;

                    mActivity.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    DisplayMetrics metrics = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Height is derived from width: a 1080 px wide display yields 1080·0.588 ≈ 635
                    // px before conversion.
                    mVideoView.loadUrl(String.format(Locale.ENGLISH, "javascript:adjustMapSize(%d, %d);",  (int)(Utils.convertPixelsToDp(metrics.widthPixels)), (int)(Utils.convertPixelsToDp(metrics.widthPixels * 0.588F))));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    @Override
    public void onStart(){
        Log.d(TAG, "onStart");

        mVideoView = (WebView) getView().findViewById(R.id.meaWebView);
        // The %d slots take the dp size and %s the video id. The iframe id videoFrame must match
        // what adjustMapSize looks up.
        String videoHtml = String.format("<!DOCTYPE html>" +
                "<html>" +
                "<script>" +
                "function adjustMapSize(width, height){" +
                "console.log('width: ' + width);" +
                "console.log('height: ' + height);" +
                "document.getElementById('videoFrame').style.width = width + 'px';" +
                "document.getElementById('videoFrame').style.height = height + 'px';" +
                "}" +
                "</script>" +
                "<body style='margin:0;background:#000;'>" +
                "<iframe frameBorder='0' id='videoFrame' width='%d' height='%d' src='http://www.youtube.com/embed/%s'></iframe>" +
                "</body>" +
                "</html>",
                (int)Utils.convertPixelsToDp(mWidth),
                (int)Utils.convertPixelsToDp(mHeight),
                mVideoId
        );


        mVideoView.getSettings().setAllowFileAccess(true);
        mVideoView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mVideoView.getSettings().setBuiltInZoomControls(true);
        // Without JavaScript, the page function never runs, and the listener's javascript: URLs
        // cannot resize the frame.
        mVideoView.getSettings().setJavaScriptEnabled(true);
        mVideoView.setWebChromeClient(new WebChromeClient(){

        });

        // The page is built from a string instead of a URL, so an empty base URL is passed.
        mVideoView.loadDataWithBaseURL("", videoHtml, "text/html", "utf-8", null);
        enableBackButton();
        super.onStart();
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume");
        mVideoView.onResume();
        // Paired with the unregister call in onPause, so sensor events only arrive between
        // onResume and onPause.
        mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // These keys must match the ones read back in onCreateView.
        outState.putInt("width", mWidth);
        outState.putInt("height", mHeight);
        outState.putString("videoId", mVideoId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause(){
        Log.d(TAG, "onPause");
        mVideoView.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Loading stops before destroy; the WebView must not be used after this.
        mVideoView.stopLoading();
        mVideoView.destroy();
        super.onDestroy();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;

    }

}
