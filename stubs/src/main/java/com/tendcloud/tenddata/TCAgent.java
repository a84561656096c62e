// Stand-in for the TalkingData analytics SDK: events are written to android.util.Log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        Log.i("TCAgent", eventId + " " + label + " " + params);
    }
}
