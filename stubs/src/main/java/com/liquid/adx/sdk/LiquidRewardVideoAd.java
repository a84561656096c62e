// Stand-in for the Liquid ADX SDK reward video ad: showing it reports show, verified reward and close.
package com.liquid.adx.sdk;

import android.app.Activity;

import java.util.List;

public class LiquidRewardVideoAd extends LiquidAd {

    LiquidRewardVideoAd(LiquidAdSlot slot) {
        super(slot);
    }

    /** The stand-in server sends no ADX backup list. */
    public List<String> getAdxBackupList() {
        return null;
    }

    public void showRewardVideoAd(Activity activity, InteractionListener listener) {
        report("ad_show");
        listener.onAdShow();
        listener.onRewardVerify(true);
        listener.onAdClose();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(LiquidRewardVideoAd ad);
    }

    public interface InteractionListener {
        void onAdShow();

        void onRewardVerify(boolean verify);

        void onAdClose();
    }
}
