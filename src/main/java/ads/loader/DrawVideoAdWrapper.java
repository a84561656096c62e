/*
 * Adapts a LiquidDrawVideoAd to UnionDrawVideoAd. View, render, cpm, resume and destroy pass
 * straight to the wrapped ad, and the wrapper registers itself as that ad's listener. Each Liquid
 * callback is forwarded to whichever union listeners have been set, and any unset one is skipped.
 * Listeners are plain fields, so one set later only hears the callbacks that come after it.
 */
package ads.loader;

import android.view.View;

import com.liquid.adx.sdk.LiquidDrawVideoAd;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;

/**
 * A Liquid draw video ad as a UnionDrawVideoAd. Render success carries the slot's view size, and
 * show and click carry the ad's cpm.
 */
public class DrawVideoAdWrapper implements UnionDrawVideoAd, LiquidDrawVideoAd.AdListener {

    private final LiquidDrawVideoAd ad;
    private final AdRequestParams params;
    private final UnionAdSlot slot;
    private VideoListener videoListener;
    private CustomItemClickListener itemClickListener;
    private InteractionListener interactionListener;

    public DrawVideoAdWrapper(LiquidDrawVideoAd ad, AdRequestParams params, UnionAdSlot slot) {
        this.ad = ad;
        this.params = params;
        this.slot = slot;
        // Registering in the constructor routes every callback of the ad through this wrapper from
        // the start.
        ad.setAdListener(this);
    }

    @Override
    public View getAdView() {
        return ad.getView();
    }

    @Override
    public void render() {
        ad.render();
    }

    @Override
    public int getCpm() {
        return ad.getCpm();
    }

    @Override
    public void resume() {
        ad.resume();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public void onRenderSuccess(View view) {
        if (interactionListener != null) {
            // The size passed on is the slot's accepted express view size, not a size measured
            // from the rendered view.
            interactionListener.onRenderSuccess(view, slot.getExpressViewWidth(), slot.getExpressViewHeight());
        }
    }

    @Override
    public void onAdShow(View view) {
        if (interactionListener != null) {
            // A show counts twice: as an impression carrying the current cpm, and as the start of
            // video playback.
            interactionListener.onAdShow(view, getCpm());
        }
        if (videoListener != null) {
            videoListener.onVideoAdStartPlay();
        }
    }

    @Override
    public void onAdClick(View view) {
        if (interactionListener != null) {
            interactionListener.onAdClick(view, getCpm());
        }
        if (itemClickListener != null) {
            // A click also reaches the item click listener, as a title click at position 0.
            itemClickListener.onTitleClick(0);
        }
    }

    @Override
    public void onVideoComplete() {
        if (videoListener != null) {
            videoListener.onVideoAdComplete();
        }
    }

    @Override
    public String toString() {
        // The uuid and request params identify the ad in logs.
        return "DrawVideoAdWrapper{uuid=" + ad.getUuid() + ", params=" + params + "}";
    }
}
