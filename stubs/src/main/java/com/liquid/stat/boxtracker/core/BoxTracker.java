// Stand-in for the BoxTracker analytics SDK: events are written to android.util.Log.
package com.liquid.stat.boxtracker.core;

import android.util.Log;

import java.util.Map;

public class BoxTracker {

    private static final String TAG = "BoxTracker";

    public static void onEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, eventName + " " + params);
    }

    public static void onPageEntry(String pageName, Map<String, String> params) {
        Log.i(TAG, "b_entry_page " + pageName + " " + params);
    }

    public static void onPageLeave(Map<String, String> params) {
        Log.i(TAG, "b_leave_page " + params);
    }
}
