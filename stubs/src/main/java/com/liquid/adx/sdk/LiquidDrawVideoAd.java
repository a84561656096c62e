// Stand-in for the Liquid ADX SDK draw video ad: a placeholder view whose "video" ends as soon as it shows.
package com.liquid.adx.sdk;

import android.view.View;

import com.liquid.adx.sdk.tracker.report.util.BLogger;

import java.util.List;

public class LiquidDrawVideoAd extends LiquidAd {

    private AdListener adListener;
    private boolean rendered;

    LiquidDrawVideoAd(LiquidAdSlot slot) {
        super(slot);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The first render reports render success. Every later render shows the ad: it reports the
     * show and, on the next main-looper turn, the end of its video. A destroyed ad does nothing.
     */
    @Override
    public void render() {
        if (adListener == null) {
            return;
        }
        if (!rendered) {
            rendered = true;
            adListener.onRenderSuccess(getView());
            return;
        }
        super.render();
        adListener.onAdShow(getView());
        AdTool.post(() -> {
            if (adListener != null) {
                adListener.onVideoComplete();
            }
        });
    }

    @Override
    void onClick() {
        super.onClick();
        if (adListener != null) {
            adListener.onAdClick(view);
        }
    }

    public void resume() {
        BLogger.d("UAD_LOG", "draw ad resume " + getUuid());
    }

    public void destroy() {
        adListener = null;
        view = null;
    }

    public interface DrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidDrawVideoAd> adList);
    }

    public interface AdListener {
        void onRenderSuccess(View view);

        void onAdShow(View view);

        void onAdClick(View view);

        void onVideoComplete();
    }
}
