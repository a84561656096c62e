/*
 * Holds the ad log tag and the SSP load error code as constants.
 */
package ads.loader;

public class GlobalAdErrorConstant {

    public static final String TAG = "UAD_LOG";

    public static class AdError {
        public static final int LOAD_AD_SSP_ERROR = 60003;
    }
}
