// Stand-in for the Liquid ADX SDK's global config lookups.
package com.liquid.adx.sdk.base;

import android.content.Context;

public class GlobalConfig {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
