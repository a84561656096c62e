/*
 * Gives either a Liquid feed ad or a Baidu NativeResponse the UnionFeedAd interface. The
 * constructor used decides which field is set, and each method branches on whether liquidAd is
 * null. The view is made once and cached. As a result, render and the dislike hook act on the same
 * view the caller shows.
 */
package ads.loader;

import android.view.View;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.liquid.adx.sdk.LiquidFeedAd;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionFeedAd;

/**
 * A Liquid feed ad or a Baidu native response as a UnionFeedAd. A Baidu ad is shown as its title.
 * A long press on the view is the user's dislike.
 */
public class FeedAdWrapper implements UnionFeedAd {

    private LiquidFeedAd liquidAd;
    private NativeResponse nativeResponse;
    private final AdRequestParams params;
    private View view;

    public FeedAdWrapper(LiquidFeedAd ad, AdRequestParams params) {
        this.liquidAd = ad;
        this.params = params;
    }

    public FeedAdWrapper(NativeResponse response, AdRequestParams params) {
        this.nativeResponse = response;
        this.params = params;
    }

    @Override
    public View getView() {
        // Built on the first call and reused after that. The Baidu path makes a TextView, using
        // the ad SDK tool's context and the response's title.
        if (view == null) {
            if (liquidAd != null) {
                view = liquidAd.getView();
            } else {
                TextView textView = new TextView(AdUnionTool.getAdTool().getContext());
                textView.setText(nativeResponse.getTitle());
                view = textView;
            }
        }
        return view;
    }

    @Override
    public void render() {
        if (liquidAd != null) {
            liquidAd.render();
        } else {
            // For a Baidu ad, rendering records an impression against the cached view, creating
            // that view first if needed.
            nativeResponse.recordImpression(getView());
        }
    }

    @Override
    public void setDislikeCallback(final DislikeCallback callback) {
        // A long press fires onShow and then onSelected(0, "dislike", true) at once. Returning
        // true consumes the press.
        getView().setOnLongClickListener(v -> {
            callback.onShow();
            callback.onSelected(0, "dislike", true);
            return true;
        });
    }

    @Override
    public String toString() {
        // Baidu-backed ads are labelled ssp in this text.
        return "FeedAdWrapper{" + (liquidAd != null ? "adx " + liquidAd.getUuid() : "ssp") + ", params=" + params + "}";
    }
}
