// Stand-in for the Liquid Union SDK reward video ad type and its listeners.
package com.liquid.union.sdk;

import android.app.Activity;

public interface UnionRewardVideoAd {

    /** The source that served the ad, e.g. "adx" or "ssp". */
    String getAdType();

    int getCpm();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface UnionRewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionRewardVideoAd ad);
    }

    interface RewardAdInteractionListener {
        void onAdShow();

        void onRewardVerify(boolean verify);

        void onAdClose();
    }
}
