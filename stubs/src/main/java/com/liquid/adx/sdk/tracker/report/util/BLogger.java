// Stand-in for the Liquid ADX SDK logger: android.util.Log, debug lines only in debug mode unless forced.
package com.liquid.adx.sdk.tracker.report.util;

import android.util.Log;

import com.liquid.adx.sdk.AdTool;

public class BLogger {

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean force) {
        if (force || AdTool.getAdTool() == null || AdTool.getAdTool().isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, boolean force) {
        Log.e(tag, msg);
    }
}
