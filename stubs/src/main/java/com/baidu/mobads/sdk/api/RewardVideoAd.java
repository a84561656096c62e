// Stand-in for the Baidu Mobads SDK reward video: load answers on the main looper, show plays to the end.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class RewardVideoAd {

    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean showDialogOnSkip;
    private boolean useRewardCountdown;

    /**
     * Context and useSurfaceView are ignored.
     */
    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void setShowDialogOnSkip(boolean show) {
        showDialogOnSkip = show;
    }

    public void setUseRewardCountdown(boolean use) {
        useRewardCountdown = use;
    }

    /** An empty ad place id fails through onAdFailed. */
    public void load() {
        // Loads nothing; posts the result to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("empty ad place id");
            } else {
                listener.onAdLoaded();
                listener.onVideoDownloadSuccess();
            }
        });
    }

    /**
     * Fires show, completion and close(1f) at once; the real SDK plays video first.
     */
    public void show() {
        Log.d("BaiduSdk", "reward show skipDialog=" + showDialogOnSkip + " countdown=" + useRewardCountdown);
        listener.onAdShow();
        listener.playCompletion();
        listener.onAdClose(1f);
    }

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onLpClosed();

        void onAdLoaded();
    }
}
