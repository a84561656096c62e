// Stand-in for the Liquid ADX SDK entry point: keeps the init settings and serves ads locally.
package com.liquid.adx.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liquid.adx.sdk.ad.AdxHelper;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.union.sdk.utils.UnionActivityUtils;

import java.util.Collections;

public class AdTool {

    private static AdTool adTool;

    private Context context;
    private String baseUrl;
    private String deviceId;
    private String channel;
    private boolean debug;
    private boolean multiProcess;
    private ReportEngine reportEngine;
    private final AdxManager adxManager = new AdxManager();

    /**
     * Makes the tool the current one, stamps the first local use time, starts tracking the
     * current activity and tells configBack the config is ready.
     */
    public static void initialize(AdTool tool, AdxHelper.ConfigBack configBack) {
        adTool = tool;
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(tool.context);
        if (helper.getLong("local_used_time", 0) == 0) {
            helper.putLong("local_used_time", System.currentTimeMillis());
        }
        ((Application) tool.context.getApplicationContext()).registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
        BLogger.d("UAD_LOG", "ADX init " + tool.baseUrl + " device=" + tool.deviceId + " channel=" + tool.channel
                + " multiProcess=" + tool.multiProcess, true);
        if (configBack != null) {
            configBack.onConfigLoaded();
        }
    }

    public static AdTool getAdTool() {
        return adTool;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public ReportEngine getReportEngine() {
        return reportEngine;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private final AdTool tool = new AdTool();

        public Builder setDebug(boolean debug) {
            tool.debug = debug;
            return this;
        }

        public Builder setChannel(String channel) {
            tool.channel = channel;
            return this;
        }

        public Builder setContext(Context context) {
            tool.context = context.getApplicationContext();
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            tool.baseUrl = baseUrl;
            return this;
        }

        public Builder setReportEngine(ReportEngine engine) {
            tool.reportEngine = engine;
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            tool.multiProcess = multiProcess;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            tool.deviceId = deviceId;
            return this;
        }

        public AdTool build() {
            return tool;
        }
    }

    /**
     * Answers each request on the main looper with one ad for the slot, or with an error when
     * the slot id is not positive.
     */
    public static class AdxManager {

        public void loadDrawVideoAd(final LiquidAdSlot slot, final LiquidDrawVideoAd.DrawVideoAdListener listener) {
            BLogger.d("UAD_LOG", "ADX draw request " + slot);
            post(() -> {
                if (slot.getSlotId() <= 0) {
                    listener.onError(-1, "invalid slot id " + slot.getSlotId());
                } else {
                    listener.onLoad(Collections.singletonList(new LiquidDrawVideoAd(slot)));
                }
            });
        }

        public void loadFeedAd(final LiquidAdSlot slot, final LiquidFeedAd.FeedAdListener listener) {
            BLogger.d("UAD_LOG", "ADX feed request " + slot);
            post(() -> {
                if (slot.getSlotId() <= 0) {
                    listener.onError(-1, "invalid slot id " + slot.getSlotId());
                } else {
                    listener.onLoad(Collections.singletonList(new LiquidFeedAd(slot)));
                }
            });
        }

        public void loadRewardVideoAd(final LiquidAdSlot slot, final LiquidRewardVideoAd.RewardVideoAdListener listener, boolean useBaidu) {
            BLogger.d("UAD_LOG", "ADX reward request useBaidu=" + useBaidu + " " + slot);
            post(() -> {
                if (slot.getSlotId() <= 0) {
                    listener.onError(-1, "invalid slot id " + slot.getSlotId());
                } else {
                    listener.onLoad(new LiquidRewardVideoAd(slot));
                }
            });
        }
    }
}
