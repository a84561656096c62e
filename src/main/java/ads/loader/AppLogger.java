/*
 * Wraps android.util.Log. log, logWithTag, d and debug write at debug level, i and info write at
 * info level, and the error methods log either a message or a throwable with its stack trace.
 * Methods without a tag argument use AppLogger as the tag.
 */
package ads.loader;

import android.util.Log;

/** Log output for the app; the callers use several names for the same levels. */
public class AppLogger {

    private static final String TAG = "AppLogger";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(Throwable e) {
        // String.valueOf makes the throwable's toString the message, and passing the throwable as
        // the third argument adds its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    /**
     * printError and logError only forward to the matching error method.
     */
    public static void printError(Throwable e) {
        error(e);
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }
}
