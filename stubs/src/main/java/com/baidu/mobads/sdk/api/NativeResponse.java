// Stand-in for the Baidu Mobads SDK native ad data.
package com.baidu.mobads.sdk.api;

import android.util.Log;
import android.view.View;

public class NativeResponse {

    private final String title;

    NativeResponse(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void recordImpression(View view) {
        Log.d("BaiduSdk", "impression " + title);
    }
}
