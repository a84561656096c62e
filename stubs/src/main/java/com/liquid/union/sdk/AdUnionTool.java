// Stand-in for the Liquid Union SDK entry point; it runs on the ADX stand-in's context.
package com.liquid.union.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liquid.adx.sdk.AdTool;

public class AdUnionTool {

    private static final AdUnionTool adTool = new AdUnionTool();

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public Context getContext() {
        return AdTool.getAdTool().getContext();
    }

    /** Download confirm dialogs are shown when not on Wi-Fi. */
    public boolean isDownloadDialogShow() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
    }
}
