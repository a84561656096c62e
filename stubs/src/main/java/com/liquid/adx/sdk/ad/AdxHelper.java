// Stand-in for the Liquid ADX SDK helper that holds the init config callback.
package com.liquid.adx.sdk.ad;

public class AdxHelper {

    public interface ConfigBack {
        void onConfigLoaded();
    }
}
