/*
 * Holds a Baidu FullScreenVideoAd together with its ad type and start time. Showing is delegated
 * to SspAdLoader.showFullScreenVideo with whichever ad was stored last.
 */
package ads.loader;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.liquid.union.sdk.UnionFullScreenVideoAd;

/**
 * A Baidu full-screen video as a UnionFullScreenVideoAd.
 */
public class FullScreenVideoAdWrapper implements UnionFullScreenVideoAd {

    private FullScreenVideoAd ad;
    private final String adType;
    private long startTime;

    public FullScreenVideoAdWrapper(FullScreenVideoAd ad, String adType) {
        this.ad = ad;
        this.adType = adType;
    }

    /**
     * Replaces the wrapped ad, and later show calls pass the new one.
     */
    public void setAd(FullScreenVideoAd ad) {
        this.ad = ad;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void showFullScreenVideo() {
        SspAdLoader.showFullScreenVideo(ad);
    }

    @Override
    public String toString() {
        // startTime is read only here.
        return "FullScreenVideoAdWrapper{" + adType + ", startTime=" + startTime + "}";
    }
}
