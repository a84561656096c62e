// Stand-in for the Liquid ADX SDK feed ad: a placeholder view that reports its show on render.
package com.liquid.adx.sdk;

import java.util.List;

public class LiquidFeedAd extends LiquidAd {

    LiquidFeedAd(LiquidAdSlot slot) {
        super(slot);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidFeedAd> list);
    }
}
