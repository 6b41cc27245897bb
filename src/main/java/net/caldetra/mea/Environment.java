package net.caldetra.mea;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;

import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlideModule;

/**
 * Memory facts of the device and the running process, used to size and trim the image caches.
 */
public final class Environment {

    private static final String TAG = "Environment";

    /**
     * Share of the maximum heap in use above which the image memory caches are cleared.
     */
    private static final float LOW_MEMORY_THRESHOLD = 0.8f;

    private Environment() {
    }

    /**
     * True when the system reports a low-RAM device. Without a context the device counts as
     * low-RAM, so the smaller caches are used.
     */
    public static boolean isLowRamDevice() {
        Context context = Main.getContext();
        if (context == null) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager == null || activityManager.isLowRamDevice();
    }

    /**
     * Logs the heap use and clears the image memory caches once more than 80 % of the maximum
     * heap is in use. Must run on the main thread, as the cache clearing does.
     */
    public static void checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        long max = runtime.maxMemory();

        Log.d(TAG, "Heap used: " + used / (1024 * 1024) + " MiB of " + max / (1024 * 1024) + " MiB");

        if (used > max * LOW_MEMORY_THRESHOLD) {
            Log.w(TAG, "low memory - clearing image caches");
            MeaGlideModule.onTrimMem(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        }
    }
}
