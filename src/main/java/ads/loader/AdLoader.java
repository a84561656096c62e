/*
 * Loads reward video, feed and draw video ads through the ADX manager reached via
 * AdTool.getAdTool() and hands them on as union-SDK ads. Each loadXxx2 method copies a UnionAdSlot
 * into a LiquidAdSlot, sends the request and routes the outcome. An error, an empty reply or a
 * placeholder payload goes to the BackupController when one is given, and otherwise to the
 * listener's onError. Ads without a placeholder are wrapped with AdRequestParams built from the
 * slot and delivered through onLoad. The singleton's loadAd and getFeedAd are shortcuts over these
 * with fixed slot ids, and getFeedAd keeps one feed ad loaded ahead in an instance field.
 */
package ads.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.LiquidAdSlot;
import com.liquid.adx.sdk.LiquidDrawVideoAd;
import com.liquid.adx.sdk.LiquidFeedAd;
import com.liquid.adx.sdk.LiquidRewardVideoAd;
import com.liquid.adx.sdk.ReportEngine;
import com.liquid.adx.sdk.ad.AdxHelper;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.utils.UnionActivityUtils;
import com.liquid.union.sdk.utils.UnionRewardAdCountUtils;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {

    /**
     * Fixed slot ids for the shortcut methods. The reward and force ids are exposed through the
     * static getters below, and the feed id is used by loadFeedAd.
     */
    static final long REWARD_SLOT_ID = 1001;
    static final long FORCE_SLOT_ID = 1002;
    static final long FEED_SLOT_ID = 1003;
    static final long DRAW_SLOT_ID = 1004;

    /**
     * Created lazily by getInstance. The instance holds the buffered feed ad, so that buffer is
     * shared by every caller.
     */
    private static AdLoader instance;
    /** One feed ad loaded ahead for getFeedAd. */
    private UnionFeedAd bufferedFeedAd;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public static long getRewardSlotId() {
        return REWARD_SLOT_ID;
    }

    public static long getForceSlotId() {
        return FORCE_SLOT_ID;
    }

    /**
     * The events of one shown reward video, each with the type of source that served it.
     * cpm is the cpm of the ad that was shown.
     */
    public interface AdCallback {
        /**
         * Also fired with an empty adType, false and cpm 0 when the load fails, so adType can be
         * empty and this can be the only event a caller receives.
         */
        void onRewardResult(String adType, boolean isReward, int cpm);

        void onAdShow(String adType);

        void onAdClick(String adType);

        void onClosed(String adType);
    }

    /**
     * Delegates with force false, so the request goes out with source "reward".
     */
    public void loadAd(AdCallback callback, long slotId, Activity activity) {
        loadAd(callback, slotId, activity, false);
    }

    /**
     * Loads a reward video for the slot through loadRewardVideoAd2 and shows it on activity, or on
     * the current activity when activity is null. A failed load is reported as an unrewarded
     * result.
     */
    public void loadAd(final AdCallback callback, long slotId, final Activity activity, boolean force) {
        // The slot asks for one ad. The force flag is set on the slot and also picks the source
        // string, "force" or "reward", passed to loadRewardVideoAd2.
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(slotId).setAdCount(1).setForce(force).build();
        // No BackupController is passed, so every failure reaches onError below. useBaidu is
        // false, so a successful load also raises the count in UnionRewardAdCountUtils.
        loadRewardVideoAd2(slot, force ? "force" : "reward", new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load is reported only as an unrewarded result. onAdShow and onClosed
                // are not called in this case.
                callback.onRewardResult("", false, 0);
            }

            @Override
            public void onLoad(final UnionRewardVideoAd ad) {
                // The interaction listener is set before showRewardVideoAd is called, so the show,
                // reward and close events of this ad reach callback.
                ad.setRewardAdInteractionListener(new UnionRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callback.onAdShow(ad.getAdType());
                    }

                    @Override
                    public void onRewardVerify(boolean verify) {
                        // The reward flag comes from the SDK's verify result, and cpm is read from
                        // the loaded ad at that moment.
                        callback.onRewardResult(ad.getAdType(), verify, ad.getCpm());
                    }

                    @Override
                    public void onAdClose() {
                        callback.onClosed(ad.getAdType());
                    }
                });
                // When activity is null, the ad is shown on whatever activity UnionActivityUtils
                // reports as current.
                ad.showRewardVideoAd(activity != null ? activity : UnionActivityUtils.getInstance().getCurrentActivity());
            }
        }, null, "", false);
    }

    /**
     * Requests one feed ad on FEED_SLOT_ID without a BackupController, so errors, empty replies
     * and placeholders all reach listener.onError.
     */
    public void loadFeedAd(UnionFeedAd.UnionFeedAdListener listener) {
        loadFeedAd2(new UnionAdSlot.Builder().setSlotId(FEED_SLOT_ID).setAdCount(1).build(), listener, null);
    }

    /**
     * Returns the feed ad loaded ahead, or null when none is ready, and loads the next one.
     */
    public UnionFeedAd getFeedAd() {
        // The buffered ad is taken and the field cleared before the next load starts, so the same
        // ad is never returned twice. Example: the first call returns null and starts a load.
        // After onLoad stores an ad, the second call returns that ad and starts another load.
        UnionFeedAd feedAd = bufferedFeedAd;
        bufferedFeedAd = null;
        loadFeedAd(new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The failure is only logged. The buffer stays null, so the next getFeedAd call
                // returns null and tries again.
                Log.e("UAD_LOG", "预加载信息流广告失败 " + code + " : " + message);
            }

            @Override
            public void onLoad(List<UnionFeedAd> list) {
                // loadFeedAd2 can deliver an empty list when every entry was null, and in that
                // case the buffer stays empty.
                if (!list.isEmpty()) {
                    bufferedFeedAd = list.get(0);
                }
            }
        });
        return feedAd;
    }

    /**
     * Builds the AdTool configuration from the arguments and passes configBack to
     * AdTool.initialize. The load methods reach the ADX manager through AdTool.getAdTool().
     */
    public static void initSdk(Context context, String baseUrl, String deviceId,
                               boolean isDebug, String channelInfo, ReportEngine engine,
                               boolean isMultiProcess, AdxHelper.ConfigBack configBack) {
        AdTool.initialize(new AdTool.Builder()
                .setDebug(isDebug)
                .setChannel(channelInfo)
                .setContext(context)
                .setBaseUrl(baseUrl)
                .setReportEngine(engine)
                .supportMultiProcess(isMultiProcess)
                .setDeviceId(deviceId).build(), configBack);

    }

    /**
     * Loads draw video ads. Entries whose payload is empty or equal to "ownflow" are wrapped as
     * UnionDrawVideoAd. Any other payload is treated as a placeholder and handed to
     * backupController, or to adListener.onError when there is no controller.
     */
    public static void loadDrawVideoAd2(final UnionAdSlot unionAdSlot, final UnionDrawVideoAd.UnionDrawVideoAdListener adListener, final BackupController backupController) {
        // A null slot is reported at once with code -1. No request is made, and the backup
        // controller is not consulted.
        if (unionAdSlot == null) {
            if (adListener != null) {
                adListener.onError(-1, "请求Liquid视频流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid视频流广告 unionAdSlot = null");
            return;
        }
        Log.d("UAD_LOG", "请求Liquid视频流广告 adCount = " + unionAdSlot.getAdCount());
        // Only the slot id, app info, web info and plugin flag go into the request. The express
        // view size is applied later to the AdRequestParams of each wrapper.
        LiquidAdSlot slot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin()).build();
        // Sends getAdCount separate requests, each with its own callback, so the listener can get
        // onLoad or onError once per request. Example: adCount 3 gives three requests and up to
        // three callbacks. adCount 0 sends nothing and calls nothing.
        for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
            AdTool.getAdTool().getAdxManager().loadDrawVideoAd(slot, new LiquidDrawVideoAd.DrawVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // When a controller is present, it gets the request with fixed arguments and
                    // the listener is not told of the error.
                    if (backupController != null) {
                        backupController.requestBackup("__sdk__tt", "adx");
                    } else if (adListener != null) {
                        adListener.onError(code, message);
                    }
                    Log.e("UAD_LOG", "请求Liquid视频流广告失败 " + code + " : " + message);
                }

                @Override
                public void onLoad(List<LiquidDrawVideoAd> adList) {
                    if (adList == null || adList.size() == 0) {
                        if (backupController != null) {
                            backupController.requestBackup("__sdk__tt", "adx");
                        } else if (adListener != null) {
                            adListener.onError(-1, "请求Liquid视频流广告无返回数据");
                        }
                        Log.e("UAD_LOG", "请求Liquid视频流广告无返回数据");
                        return;
                    }
                    List<UnionDrawVideoAd> result = new ArrayList<>();
                    for (int i = 0; i < adList.size(); i++) {
                        LiquidDrawVideoAd drawVideoAd = adList.get(i);
                        // Null entries are skipped without any report.
                        if (drawVideoAd == null) {
                            continue;
                        }
                        String payload = drawVideoAd.getPayload();
                        drawVideoAd.getUuid();
                        // A placeholder aborts the whole reply, and wrappers already built for
                        // earlier entries are dropped. Example: for [ad with no payload, ad with
                        // payload "x"], the first ad is wrapped, then requestBackup("x", extra)
                        // runs and onLoad is never called.
                        if (!TextUtils.isEmpty(payload) && !"ownflow".equals(payload)) {
                            if (backupController != null) {
                                backupController.requestBackup(payload, drawVideoAd.getExtraInfo());
                            } else if (adListener != null) {
                                adListener.onError(-1, "请求Liquid视频流广告返回占位符");
                            }
                            Log.d("UAD_LOG", "请求Liquid视频流广告返回占位符");
                            return;
                        } else {
                            // The params carry only the slot id and express view size. The
                            // original slot is also passed to the wrapper.
                            AdRequestParams requestParams = new AdRequestParams(unionAdSlot.getSlotId(), "");
                            requestParams.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                            requestParams.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            DrawVideoAdWrapper drawVideoAdWrapper = new DrawVideoAdWrapper(adList.get(i), requestParams, unionAdSlot);
                            // Wrappers are collected only when there is a listener to receive
                            // them.
                            if (adListener != null) {
                                result.add(drawVideoAdWrapper);
                            }
                            Log.d("UAD_LOG", "请求Liquid视频流流广告成功 " + drawVideoAdWrapper.toString());
                        }
                    }
                    // The list can be empty when every entry was null.
                    if (adListener != null) {
                        adListener.onLoad(result);
                    }
                }
            });
        }
    }

    /**
     * Loads feed ads the same way as loadDrawVideoAd2, with one request per ad count. Here any
     * non-empty payload, "ownflow" included, counts as a placeholder, and the slot's template is
     * copied into the params.
     */
    public static void loadFeedAd2(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener adListener, final BackupController backupController) {
        if (unionAdSlot == null) {
            if (adListener != null) {
                adListener.onError(-1, "请求Liquid信息流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid信息流广告 unionAdSlot = null");
            return;
        }
        Log.d("UAD_LOG", "请求Liquid信息流广告 adCount = " + unionAdSlot.getAdCount());
        LiquidAdSlot slot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin()).build();
        // One request per ad count. Each reply calls the listener or the controller on its own.
        for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
            AdTool.getAdTool().getAdxManager().loadFeedAd(slot, new LiquidFeedAd.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    // With a controller the listener is never told of the error. The controller
                    // gets fixed arguments, not the error code.
                    if (backupController != null) {
                        backupController.requestBackup("__sdk__tt", "adx");
                    } else if (adListener != null) {
                        adListener.onError(code, message);
                    }
                    Log.e("UAD_LOG", "请求Liquid广告失败 " + code + " : " + message);
                }

                @Override
                public void onLoad(List<LiquidFeedAd> list) {
                    if (list == null || list.size() == 0) {
                        if (backupController != null) {
                            backupController.requestBackup("__sdk__tt", "adx");
                        } else if (adListener != null) {
                            adListener.onError(-1, "请求Liquid信息流广告无返回数据");
                        }
                        Log.e("UAD_LOG", "请求Liquid信息流广告无返回数据");
                        return;
                    }
                    List<UnionFeedAd> result = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        LiquidFeedAd feedAd = list.get(i);
                        if (feedAd == null) {
                            continue;
                        }
                        String payload = feedAd.getPayload();
                        feedAd.getUuid();
                        // Unlike the draw and reward paths, there is no "ownflow" exception here,
                        // so only an empty payload yields a wrapper.
                        if (!TextUtils.isEmpty(payload)) {
                            if (backupController != null) {
                                backupController.requestBackup(payload, feedAd.getExtraInfo());
                            } else if (adListener != null) {
                                adListener.onError(-1, "请求Liquid信息流广告返回占位符");
                            }
                            Log.d("UAD_LOG", "请求Liquid信息流广告返回占位符");
                            // Returning here drops the wrappers built for earlier entries, and
                            // onLoad is not called for this reply.
                            return;
                        } else {
                            AdRequestParams requestParams = new AdRequestParams(unionAdSlot.getSlotId(), "");
                            requestParams.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                            requestParams.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            // The template is copied only on the feed path.
                            requestParams.setTemplate(unionAdSlot.getTemplate());
                            FeedAdWrapper feedAdWrapper = new FeedAdWrapper(list.get(i), requestParams);
                            if (adListener != null) {
                                result.add(feedAdWrapper);
                            }
                            Log.d("UAD_LOG", "请求Liquid信息流广告成功 " + feedAdWrapper.toString());
                        }
                    }
                    // The result can be empty when every list entry was null.
                    if (adListener != null) {
                        adListener.onLoad(result);
                    }
                }
            });
        }
    }


    /**
     * Loads one reward video ad whatever the slot's ad count. The backup controller is used only
     * while isDisabled() returns false, and otherwise the listener gets onError. A reply with an
     * ADX backup list is handed to the controller's dispatchBackup. A reply without one is decided
     * by its payload, as in the draw path. sspSlotId is not read here, and useBaidu is forwarded
     * to the manager.
     */
    public static void loadRewardVideoAd2(final UnionAdSlot unionAdSlot, final String source, final UnionRewardVideoAd.UnionRewardVideoAdListener adListener, final BackupController backupController, String sspSlotId, boolean useBaidu) {
        if (unionAdSlot == null) {
            if (adListener != null) {
                adListener.onError(-1, "请求Liquid激励视频广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid激励视频广告 unionAdSlot = null");
            return;
        }
        BLogger.d("UAD_LOG", "请求Liquid激励视频广告 adCount = " + unionAdSlot.getAdCount());
        // Orientation is copied only on the reward path.
        LiquidAdSlot slot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .setOrientation(unionAdSlot.getOrientation())
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin()).build();
        // Waterfall, validity, retry, force and timing fields are copied onto the built slot.
        // wf_sort is sent as its string form through "" +, for example 2 becomes "2".
        slot.setCache_time(unionAdSlot.getCache_time());
        slot.setCpm(unionAdSlot.getCpm());
        slot.setWf_sort("" + unionAdSlot.getWf_sort());
        slot.setValid_time(unionAdSlot.getValid_time());
        slot.setWf_switch(unionAdSlot.getWf_switch());
        slot.setSource(source);
        slot.setIs_fs(unionAdSlot.getIs_fs());
        slot.setIs_force(unionAdSlot.isIs_force());
        slot.setUnitId(unionAdSlot.getUnitId());
        slot.setRty_cn(unionAdSlot.getRty_cn());
        slot.setStartFetchTime(unionAdSlot.getStartFetchTime());
        slot.setReq_count(unionAdSlot.getReq_count());
        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(slot, new LiquidRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Unlike the feed and draw paths, backup here receives only the source string.
                if (backupController != null && !backupController.isDisabled()) {
                    backupController.requestBackup(source);
                } else if (adListener != null) {
                    adListener.onError(code, message);
                }
                Log.e("UAD_LOG", "请求Liquid激励视频广告失败 " + code + " : " + message);
            }

            @Override
            public void onLoad(LiquidRewardVideoAd liquidRewardVideoAd) {
                if (liquidRewardVideoAd == null) {
                    if (backupController != null && !backupController.isDisabled()) {
                        backupController.requestBackup(source);
                    } else if (adListener != null) {
                        adListener.onError(-1, "请求Liquid激励视频广告无返回数据");
                    }
                    Log.e("UAD_LOG", "请求Liquid激励视频广告无返回数据");
                    return;
                }
                // A non-empty backup list takes precedence over the single payload.
                List<String> payloadList = liquidRewardVideoAd.getAdxBackupList();
                String payload = liquidRewardVideoAd.getPayload();
                liquidRewardVideoAd.getUuid();
                BLogger.d("UAD_LOG", "choose payload=" + (payloadList == null ? 0 : payloadList.size()));
                if (payloadList == null || payloadList.size() == 0) {
                    // A payload other than empty or "ownflow" is a placeholder. It is forwarded
                    // with the ad's extra info, and the ad itself is not delivered.
                    if (!TextUtils.isEmpty(payload) && !"ownflow".equals(payload)) {
                        if (backupController != null && !backupController.isDisabled()) {
                            backupController.requestBackup(payload, liquidRewardVideoAd.getExtraInfo());
                        } else if (adListener != null) {
                            adListener.onError(-1, "请求Liquid激励视频广告返回占位符1");
                        }
                        BLogger.d("UAD_LOG", "请求Liquid激励视频广告返回占位符2");
                        return;
                    } else {
                        // The params for a delivered ad carry the slot's waterfall data, counts
                        // and source.
                        AdRequestParams requestParams = new AdRequestParams(unionAdSlot.getSlotId(), "");
                        requestParams.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                        requestParams.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                        requestParams.setCpm(unionAdSlot.getCpm());
                        requestParams.setWfSwitch(unionAdSlot.getWf_switch());
                        requestParams.setWfSort(unionAdSlot.getWf_sort());
                        requestParams.setValidTime(unionAdSlot.getValid_time());
                        requestParams.setSource(source);
                        // Load duration is the time since the slot's fetch start. Example: a start
                        // time of 1000 ms ago gives 1000. A start time of 0 yields the full
                        // current epoch time.
                        requestParams.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                        requestParams.setReqCount(unionAdSlot.getReq_count());
                        requestParams.setRtyCount(unionAdSlot.getRty_cn());
                        requestParams.setForce(unionAdSlot.isIs_force());
                        RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper(liquidRewardVideoAd, requestParams);
                        // The reward ad count is raised only when a listener received the ad and
                        // useBaidu is false.
                        if (adListener != null) {
                            adListener.onLoad(rewardVideoAdWrapper);
                            if (!useBaidu) {
                                UnionRewardAdCountUtils.addRewardAdCount();
                            }
                        }
                        BLogger.d("UAD_LOG", "请求Liquid激励视频广告成功 " + rewardVideoAdWrapper.toString());
                        // onLoaded is sent after delivery even when there is no listener, which
                        // lets the controller know the request was served.
                        if (backupController != null) {
                            backupController.onLoaded();
                        }
                    }
                } else {
                    // The wrapper for the backup list carries only the slot id and size. The
                    // controller gets the list and the wrapper first, then the extra info. The
                    // listener is not called on this path.
                    if (backupController != null && !backupController.isDisabled()) {
                        AdRequestParams requestParams = new AdRequestParams(unionAdSlot.getSlotId(), "");
                        requestParams.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                        requestParams.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                        RewardVideoAdWrapper rewardVideoAdWrapper = new RewardVideoAdWrapper(liquidRewardVideoAd, requestParams);
                        backupController.dispatchBackup(payloadList, rewardVideoAdWrapper);
                        backupController.onExtraInfo(liquidRewardVideoAd.getExtraInfo());
                        Log.d("UAD_LOG", "backupListener1:" + backupController.getClass().getName());
                    } else if (adListener != null) {
                        adListener.onError(-1, "请求Liquid激励视频广告返回占位符3");
                    }

                    // Logged on both branches, including the one where the listener got onError.
                    Log.d("UAD_LOG", "请求Liquid激励视频广告返回占位符4");
                }
            }
        }, useBaidu);
    }


}
