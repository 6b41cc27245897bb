package net.caldetra.mea.util;

/**
 * The app's logger: hands every message on to android.util.Log. A null message is logged as
 * "null" instead of failing.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    /** Benchmark output: timings of imports and setup steps, logged at info level. */
    public static void b(String tag, String message) {
        android.util.Log.i(tag, "[bench] " + message);
    }

    /** An error that should not happen: logged with the place it was reported from. */
    public static void ee(String tag, String message) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String origin = stack.length > 1 ? " (" + stack[1].getFileName() + ":" + stack[1].getLineNumber() + ")" : "";
        android.util.Log.e(tag, message + origin);
    }
}
