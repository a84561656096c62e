/*
 * Adapts one of two SDK reward-video objects to the union interface, so callers can show either
 * one the same way. The constructor used decides the path. With a Liquid ad, showing goes through
 * that ad and forwards its show, reward and close callbacks to the listener. Without one, showing
 * hands the Baidu ad to SspAdLoader.
 */
package ads.loader;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.liquid.adx.sdk.LiquidRewardVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

/**
 * A Liquid ("adx") or Baidu ("ssp") reward video as a UnionRewardVideoAd. Only the Liquid ad
 * reports to the interaction listener; the Baidu ad reports to the listener it was built with.
 */
public class RewardVideoAdWrapper implements UnionRewardVideoAd {

    /**
     * Null when the wrapper is built from a Baidu ad; showRewardVideoAd branches on this field.
     */
    private LiquidRewardVideoAd liquidAd;
    private AdRequestParams params;
    private RewardVideoAd bdAd;
    private final String adType;
    private long startTime;
    private RewardAdInteractionListener listener;

    public RewardVideoAdWrapper(LiquidRewardVideoAd ad, AdRequestParams params) {
        this.liquidAd = ad;
        this.params = params;
        this.adType = "adx";
    }

    public RewardVideoAdWrapper(RewardVideoAd ad, String adType) {
        this.bdAd = ad;
        this.adType = adType;
    }

    public void setAd(RewardVideoAd ad) {
        this.bdAd = ad;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public int getCpm() {
        // Only the Liquid constructor sets params, so a wrapper built from a Baidu ad reports a
        // cpm of 0.
        return params != null ? params.getCpm() : 0;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        // The callbacks below read this field each time they fire, not when showing starts. A
        // listener set or replaced after showRewardVideoAd still gets the later events, and a null
        // listener drops them.
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        if (liquidAd == null) {
            SspAdLoader.showRewardVideo(bdAd);
            return;
        }
        liquidAd.showRewardVideoAd(activity, new LiquidRewardVideoAd.InteractionListener() {
            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onRewardVerify(boolean verify) {
                if (listener != null) {
                    listener.onRewardVerify(verify);
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
    }

    @Override
    public String toString() {
        // The Liquid ad's uuid is added only when the wrapper holds a Liquid ad.
        return "RewardVideoAdWrapper{" + adType + (liquidAd != null ? " " + liquidAd.getUuid() : "")
                + ", startTime=" + startTime + ", params=" + params + "}";
    }
}
