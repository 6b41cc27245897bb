/*
 * Scales a bitmap so it covers the screen area below the status bar, then crops it to exactly that
 * area. Which part is kept comes from the splash screen position preference, read as a vertical
 * word followed by a horizontal word.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.graphics.Bitmap;

import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;

public class SplashscreenImageHelper {

    public static Bitmap placeSplashscreen(Activity activity, Bitmap bitmap){
        Bitmap rescaledSplashscreenBitmap = null;

        // The status bar height is looked up as a system dimension resource. If the identifier is
        // not found, the height stays 0 and the full screen height is used.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = 0;

        if (resourceId > 0) {
            statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        int realScreenHeight = AppSettings.screenHeight - statusHeight;

        // Compares aspect ratios. Example: a 1080x1800 screen area (ratio 1.67) and a 1000x1000
        // image (ratio 1.0) take this branch, so newWidth = 1000*1800/1000 = 1800 and the excess
        // width is cropped later.
        if((double)realScreenHeight/(double)AppSettings.screenWidth > (double)bitmap.getHeight()/(double)bitmap.getWidth()){
            //use height as fixed for scaling
            int newWidth = (bitmap.getWidth() * realScreenHeight / bitmap.getHeight());
            rescaledSplashscreenBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, realScreenHeight, true);

        }else {
            //use width as fixed for scaling
            int newHeight = (bitmap.getHeight() * AppSettings.screenWidth / bitmap.getWidth());
            rescaledSplashscreenBitmap = Bitmap.createScaledBitmap(bitmap, AppSettings.screenWidth, newHeight, true);
        }

        String splashscreenSettings = GlobalPreferences.getInstance().getSplashscreenPosition();

        // Index 1 is read below, so the setting must contain at least two space-separated words. A
        // word that matches none of the cases leaves that offset at 0.
        String[] splashscreenPositions = splashscreenSettings.split(" ");

        int mainXAxis = 0;
        int mainYAxis = 0;

        // Set main yAxis of cropping
        if(splashscreenPositions[0].equals("top")){
            mainYAxis = 0;
        }else if(splashscreenPositions[0].equals("center")){
            // Example: a scaled height of 2000 with an 1800 px area gives 1000 - 900 = 100, which
            // cuts equal amounts from the top and the bottom.
            mainYAxis = (rescaledSplashscreenBitmap.getHeight()/2) - (realScreenHeight/2);
        }else if(splashscreenPositions[0].equals("bottom")){
            mainYAxis = rescaledSplashscreenBitmap.getHeight() - realScreenHeight;
        }

        // Set main xAxis of cropping
        if(splashscreenPositions[1].equals("left")){
            mainXAxis = 0;
        }else if(splashscreenPositions[1].equals("center")){
            mainXAxis = (rescaledSplashscreenBitmap.getWidth()/2) - (AppSettings.screenWidth/2);
        }else if(splashscreenPositions[1].equals("right")){
            mainXAxis = rescaledSplashscreenBitmap.getWidth()- AppSettings.screenWidth;
        }



        // The crop rectangle is always screenWidth by realScreenHeight. Scaling guarantees the
        // bitmap is at least that large in both dimensions.
        return Bitmap.createBitmap(rescaledSplashscreenBitmap, mainXAxis, mainYAxis, AppSettings.screenWidth, realScreenHeight) ;
    }
}
