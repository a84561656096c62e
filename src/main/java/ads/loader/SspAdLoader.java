/*
 * Loads feed, full-screen video and reward video ads from the Baidu mobads SDK for union slots,
 * and reports each request, result and install through AdStatReporter. initBaiduSdk sets a static
 * flag once. The full-screen and reward loaders refuse to run until that flag is set, while the
 * feed loader does not check it. In buffer mode with a BackupController, load failures go to
 * controller.useSspForLoadFail() instead of the listener, and the feed loader stores its ad in the
 * controller under bufferKey. addInstallListener stores request params by package name, and
 * reportInstalled removes and reports them a single time.
 */
package ads.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeErrorCode;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.liquid.adx.sdk.base.GlobalConfig;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.utils.UnionActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SspAdLoader {

    /**
     * Set only after a successful init, so a failed init can be tried again by a later call.
     */
    private static boolean isInit = false;

    public static void initBaiduSdk(Context context, String appId, boolean debug) {
        // Repeat calls and an empty app id return at once, without a stats report.
        if (isInit || TextUtils.isEmpty(appId)) {
            return;
        }
        try {
            BDAdConfig adConfig = new BDAdConfig.Builder()
                    .setAppName(GlobalConfig.getAppName(context))
                    .setAppsid(appId)
                    .setDialogParams(new BDDialogParams.Builder().setDlDialogType(1).setDlDialogAnimStyle(0).build())
                    .build(context);
            adConfig.init();
            // The permission settings are applied only after adConfig.init() succeeds. An
            // exception there skips them and leaves isInit false.
            MobadsPermissionSettings.setPermissionReadDeviceID(true);
            MobadsPermissionSettings.setPermissionLocation(true);
            MobadsPermissionSettings.setPermissionStorage(true);
            MobadsPermissionSettings.setPermissionAppList(true);
            isInit = true;
            // Init success is reported with status 1. The catch below reports status 0 with the
            // exception message, or an empty string when the message is null.
            AdStatReporter.report("ssp", 1, "");
            BLogger.d("UAD_LOG", "百度SDK初始化成功", true);
        } catch (Exception e) {
            AdStatReporter.report("ssp", 0, e.getMessage() == null ? "" : e.getMessage());
            BLogger.e("UAD_LOG", "百度SDK初始化失败", true);
            e.printStackTrace();
        }
    }

    public static void showFullScreenVideo(FullScreenVideoAd fullScreenVideoAd) {
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.show();
        }
    }

    public static void showRewardVideo(RewardVideoAd rewardVideoAd) {
        if (rewardVideoAd != null) {
            // The skip dialog follows the AdUnionTool download-dialog setting, and the reward
            // countdown is always turned on.
            rewardVideoAd.setShowDialogOnSkip(AdUnionTool.getAdTool().isDownloadDialogShow());
            rewardVideoAd.setUseRewardCountdown(true);
            rewardVideoAd.show();
        }
    }

    /**
     * Loads Baidu feed ads for the slot's unit id. The result goes to adListener, or in buffer
     * mode with a controller to the controller.
     */
    public static void loadSspFeedAd(final UnionAdSlot adSlot, final UnionFeedAd.UnionFeedAdListener adListener, final BackupController controller, final String bufferKey, final boolean useBuffer) {
        if (adSlot == null) {
            if (adListener != null) {
                adListener.onError(60001, "请求SSP信息流广告错误");
            }
            // A null slot is reported with code 60001 and slot id 0. isInit is not checked on this
            // path.
            AdStatReporter.report(adSlot == null ? 0 : adSlot.getSlotId(), "ssp", 60001, "");
            Log.e("UAD_LOG", "请求SSP信息流广告错误 60001");
            return;
        }
        // The request is reported before the load starts, so every attempt past the null check is
        // counted.
        AdStatReporter.reportRequest(adSlot, "ssp");

        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();
        // The unit id comes from the union slot, and the context comes from AdUnionTool rather
        // than from a caller.
        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(AdUnionTool.getAdTool().getContext(), adSlot.getUnitId());
        baiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                if (list == null || list.size() == 0) {
                    // In buffer mode with a controller, an empty reply goes to useSspForLoadFail.
                    // Otherwise the listener gets 60002. The stats report below is sent in either
                    // case.
                    if (useBuffer) {
                        if (controller != null) {
                            controller.useSspForLoadFail();
                        } else {
                            if (adListener != null) {
                                adListener.onError(60002, "请求SSP信息流广告返回无数据");
                            }
                        }
                    } else if (adListener != null) {
                        adListener.onError(60002, "请求SSP信息流广告返回无数据");
                    }
                    AdStatReporter.report(adSlot.getSlotId(), "ssp", 60002, "");
                    Log.e("UAD_LOG", "请求SSP信息流广告返回无数据 60002");
                    return;
                }
                // 广告返回成功
                AdStatReporter.report(adSlot.getSlotId(), "ssp", 1, "");
                BLogger.d("UAD_LOG", "请求SSP信息流广告返回 " + list.size(), true);
                List<UnionFeedAd> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each response is wrapped with params holding only the slot id.
                    FeedAdWrapper feedAdWrapper = new FeedAdWrapper(list.get(i), new AdRequestParams(adSlot.getSlotId(), ""));
                    // Buffer mode with a controller keeps only the first response. It is stored in
                    // the controller under bufferKey, and the method returns without calling adListener.
                    if (useBuffer && controller != null) {
                        controller.resetBufferAd(bufferKey, feedAdWrapper);
                        return;
                    }
                    if (adListener != null) {
                        result.add(feedAdWrapper);
                    }
                }
                if (adListener != null) {
                    adListener.onLoad(result);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                // Same routing as for an empty reply, but with LOAD_AD_SSP_ERROR, and the SDK
                // error name is added to the message and the report.
                if (useBuffer) {
                    if (controller != null) {
                        controller.useSspForLoadFail();
                    } else {
                        if (adListener != null) {
                            adListener.onError(GlobalAdErrorConstant.AdError.LOAD_AD_SSP_ERROR, "信息流广告错误" + nativeErrorCode.name());
                        }
                    }
                } else if (adListener != null) {
                    adListener.onError(GlobalAdErrorConstant.AdError.LOAD_AD_SSP_ERROR, "信息流广告错误" + nativeErrorCode.name());
                }
                AdStatReporter.report(adSlot.getSlotId(), "ssp", GlobalAdErrorConstant.AdError.LOAD_AD_SSP_ERROR, nativeErrorCode.name());
                BLogger.e(GlobalAdErrorConstant.TAG, "信息流广告错误" + nativeErrorCode.name(), true);
            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onLpClosed() {

            }
        });
    }

    public static void loadSspFullScreenVideoAd(final UnionAdSlot adSlot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener adListener, final BackupController controller, final String bufferKey, final boolean useBuffer) {
        // The listener always gets 60006 here, even in buffer mode. The stats code tells the cases
        // apart: 60006 when the SDK is not initialised, and 60001 when it is initialised but the
        // slot is null. useBuffer selects which reporter is used.
        if (adSlot == null || !isInit) {
            if (adListener != null) {
                adListener.onError(60006, "请求ssp全屏视频广告错误");
            }
            if (useBuffer) {
                BufferedAdStatReporter.report(adSlot == null ? 0 : adSlot.getSlotId(), "ssp", isInit ? 60001 : 60006, "");
            } else {
                AdStatReporter.report(adSlot == null ? 0 : adSlot.getSlotId(), "ssp", isInit ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG", "请求ssp全屏视频广告错误60006 isBuff:" + useBuffer, true);
            return;
        }
        // The caller's slot is changed to a count of one before it is reported.
        adSlot.setAdCount(1);
        BLogger.d("UAD_LOG", "请求ssp全屏视频广告 unitId = " + adSlot.getUnitId() + " isBuff:" + useBuffer);
        AdStatReporter.reportRequest(adSlot, "ssp");

        // The wrapper is created before the ad exists, because the listener below captures it.
        // setAd fills it in before load() starts.
        final FullScreenVideoAdWrapper wrapper = new FullScreenVideoAdWrapper(null, "ssp");
        // The ad is bound to the activity that is current at load time, not at show time.
        FullScreenVideoAd fullScreenVideoAd = new FullScreenVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), adSlot.getUnitId(), new FullScreenVideoAd.FullScreenVideoAdListener() {
            private long startTime = 0L;

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose(float playScale) {
            }

            @Override
            public void onVideoDownloadSuccess() {
                // 视频下载成功回调
            }

            @Override
            public void onVideoDownloadFailed() {
                // 视频下载失败回调
            }

            @Override
            public void onAdFailed(String reason) {
                // 视频请求失败回调
                if (useBuffer && controller != null) {
                    controller.useSspForLoadFail();
                } else if (adListener != null) {
                    adListener.onError(GlobalAdErrorConstant.AdError.LOAD_AD_SSP_ERROR, "全屏视频广告错误" + reason);
                }
            }

            @Override
            public void playCompletion() {
            }

            @Override
            public void onAdLoaded() {
                // 视频请求成功回调，等待视频下载
                AdStatReporter.report(adSlot.getSlotId(), "ssp", 1, "");
                AdStatReporter.reportRsp(adSlot);
                wrapper.setStartTime(startTime);
                if (adListener != null) {
                    adListener.onLoad(wrapper);
                }
            }

            @Override
            public void onLpClosed() {

            }
        }, true);
        // Must precede load(), so the wrapper already holds the ad when onAdLoaded hands it to the
        // listener.
        wrapper.setAd(fullScreenVideoAd);
        fullScreenVideoAd.load();
    }

    public static void loadSspRewardVideoAd(final UnionAdSlot adSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener adListener, final BackupController controller, final String bufferKey, final boolean useBuffer) {
        // Both a missing init and a null slot give code 60001, and AdStatReporter is used even in
        // buffer mode.
        if (adSlot == null || !isInit) {
            if (adListener != null) {
                adListener.onError(60001, "请求SSP激励视频广告错误");
            }
            AdStatReporter.report(adSlot == null ? 0 : adSlot.getSlotId(), "ssp", 60001, "");
            Log.e("UAD_LOG", "请求SSP激励视频广告错误 60001");
            return;
        }
        // As in the full-screen loader, the caller's slot is changed to a count of one.
        adSlot.setAdCount(1);
        AdStatReporter.reportRequest(adSlot, "ssp");

        final RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper(null, "ssp");
        RewardVideoAd rewardVideoAd = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), adSlot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            private long startTime = 0L;

            @Override
            public void onVideoDownloadSuccess() {
                // 视频下载成功回调
            }

            @Override
            public void onVideoDownloadFailed() {
                // 视频下载失败回调
            }

            @Override
            public void playCompletion() {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose(float playScale) {
            }

            @Override
            public void onAdFailed(String reason) {
                // Same routing as the full-screen failure path, with the reward-video message.
                if (useBuffer && controller != null) {
                    controller.useSspForLoadFail();
                } else if (adListener != null) {
                    adListener.onError(GlobalAdErrorConstant.AdError.LOAD_AD_SSP_ERROR, "激励视频广告错误" + reason);
                }
            }

            @Override
            public void onLpClosed() {

            }

            @Override
            public void onAdLoaded() {
                AdStatReporter.report(adSlot.getSlotId(), "ssp", 1, "");
                AdStatReporter.reportRsp(adSlot);
                wrapper.setStartTime(startTime);
                if (adListener != null) {
                    adListener.onLoad(wrapper);
                }
            }
        }, true);
        // Set before load() so the wrapper delivered in onAdLoaded already holds the ad.
        wrapper.setAd(rewardVideoAd);
        rewardVideoAd.load();
    }

    /**
     * Maps a package name to the request params waiting for an install report, and is created on
     * the first add.
     */
    private static HashMap<String, AdRequestParams> installListeners;

    /**
     * Empty package names and null params are ignored. The map is created on the first add, and a
     * later add for the same package replaces the earlier params.
     */
    public static void addInstallListener(String packageName, AdRequestParams params) {
        if (TextUtils.isEmpty(packageName) || params == null) {
            return;
        }
        if (installListeners == null) {
            installListeners = new HashMap<>();
        }
        Log.d("UAD_LOG", "添加进SSP安装监听队列 " + packageName);
        installListeners.put(packageName, params);
    }

    /**
     * Returns true only when params were waiting for this package. The entry is removed before
     * reporting, so a second call for the same package returns false.
     */
    public static boolean reportInstalled(String packageName) {
        if (installListeners == null || installListeners.size() == 0) {
            return false;
        }
        // An unknown or null package name finds nothing and returns false.
        AdRequestParams params = installListeners.remove(packageName);
        if (params != null) {
            Log.d("UAD_LOG", "安装SSP广告事件上报 " + packageName);
            AdStatReporter.reportInstall(params);
            return true;
        }
        return false;
    }
}
