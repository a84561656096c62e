// Stand-in for the Baidu Mobads SDK init config.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.Log;

public class BDAdConfig {

    private String appName;
    private String appsid;
    private BDDialogParams dialogParams;

    /**
     * Only logs the settings here; the real SDK's init starts the SDK.
     */
    public void init() {
        Log.d("BaiduSdk", "init appsid=" + appsid + " appName=" + appName + " dialog=" + dialogParams);
    }

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            config.appsid = appsid;
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            config.dialogParams = params;
            return this;
        }

        /**
         * Ignores context.
         */
        public BDAdConfig build(Context context) {
            return config;
        }
    }
}
