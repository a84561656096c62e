package ads.loader;

import android.content.Context;
import android.util.DisplayMetrics;

import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;

import java.util.List;
import java.util.Random;

/**
 * Loads the draw video ads spliced into the video feeds and picks where they go. Ads fill the
 * screen, and each loaded ad is rendered once so the feed can insert it on render success.
 */
public class DrawAdLoader {

    /** Insert ranges are picked from MIN_RANGE to MIN_RANGE + RANGE_SPREAD - 1 videos. */
    private static final int MIN_RANGE = 3;
    private static final int RANGE_SPREAD = 3;
    private static final Random random = new Random();
    private static int viewWidth;
    private static int viewHeight;

    /** Takes the screen size as the ads' view size. */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        viewWidth = metrics.widthPixels;
        viewHeight = metrics.heightPixels;
    }

    /**
     * Requests AppConfig.streamCount ads (at least one) and hands them to listener, then renders
     * each one.
     */
    public static void loadDrawAd(final UnionDrawVideoAd.UnionDrawVideoAdListener listener, Context context) {
        if (viewWidth == 0) {
            init(context);
        }
        UnionAdSlot slot = new UnionAdSlot.Builder()
                .setSlotId(AdLoader.DRAW_SLOT_ID)
                .setAdCount(Math.max(1, AppConfig.streamCount))
                .setExpressViewAcceptedSize(viewWidth, viewHeight)
                .build();
        AdLoader.loadDrawVideoAd2(slot, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onLoad(List<UnionDrawVideoAd> adList) {
                listener.onLoad(adList);
                for (UnionDrawVideoAd ad : adList) {
                    ad.render();
                }
            }
        }, null);
    }

    /** A random range for one load's ad spacing. */
    public static int getInsertRange() {
        return MIN_RANGE + random.nextInt(RANGE_SPREAD);
    }

    /** A random number of videos, from 1 to range, to place before the next ad. */
    public static int randomOffset(int range) {
        return 1 + random.nextInt(range);
    }
}
