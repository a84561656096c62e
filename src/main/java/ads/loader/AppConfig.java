/*
 * Holds app-wide settings as mutable static fields with built-in defaults, and overwrites them
 * from server replies. requestConfig and requestBehaviorConfig each post to an endpoint, parse the
 * JSON reply in the callback and, only when code is 1, copy values into the fields; a network
 * error changes nothing. requestConfig also stores the splash-ad switch through SpUtil, which
 * isAdEnabled reads back. Both requestConfig and requestPassRup call ActivationHelper.onActivate
 * when the reply's activate flag is true. Until a reply has been handled, readers see the
 * defaults, so field values depend on whether and when these requests complete.
 */
package ads.loader;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();
    /**
     * first time task for game
     */
    public static int firstTask = 5;

    public static String guideNewsImg = "";
    /**
     * 审核状态
     */
    public static int reviewing = 0;

    /**
     * 是否使用加密
     */
    public static boolean isEncrypt = true;

    /**
     * 用户协议连接地址
     */
    public static String userAgreementUrl = "http://h5.example/user?package_name=com.example.guess";

    /**
     * 隐私政策连接地址
     */
    public static String userPrivacyUrl = "http://h5.example/?package_name=com.example.guess";
    public static String mainIndexUrl = "http://files.example/music_h5/test/index.html#/main_index?version_name=";
    public static String helpCenterUrl = "http://static-d.example/h5/test/index.html#/help_center?sdhzinfo=%7B%22downloadTag%22%3A+-1%2C+%22schemeSupport%22%3A+true%7D&back_page=1&version_name=1.0.5.5&platform=android&yid=00000000_0000000000&uid=&timestamp=89382&package_name=com.example.emoji&channel_name=360";

    public static String endText = "";

    private static final List<ResultCallback> listeners = new ArrayList<>();

    public static void requestConfig() {
        String url = "http://api.example/config";
        // DataCallBack is used here so that its onSuccess, called through super in handleSuccess,
        // also inspects the reply's data block before the fields are read.
        RetrofitHttpManager.post(url).execute(new DataCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            @Override
            public void onError(ApiException e) {
                // DataCallBack.onError has an empty body, so a failed request leaves every field
                // at its current value.
                super.onError(e);
            }

            public void handleSuccess(String s) {
                // Calls DataCallBack.onSuccess explicitly, because onSuccess is overridden above
                // and the base handling would otherwise not run.
                super.onSuccess(s);
                try {
                    AppLogger.log(TAG, "requestConfig=" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    // dataJson is dereferenced before the code check. If data is missing, the
                    // NullPointerException is caught below and no field changes. If only
                    // config_data is missing, firstTask and guideNewsImg are still set before the
                    // first configJson read throws.
                    JSONObject configJson = dataJson.optJSONObject("config_data");
                    if (code == 1) {
                        // firstTask falls back to 5, which matches its built-in default. Keys read
                        // below without a fallback get the org.json defaults when absent ("" for
                        // strings, 0 for ints, false for booleans). For example, a reply lacking
                        // user_agreement sets userAgreementUrl to an empty string.
                        firstTask = dataJson.optInt("first_task", 5);
                        guideNewsImg = dataJson.optString("guide_news_img");
                        //用户协议地址
                        userAgreementUrl = configJson.optString("user_agreement");
                        //隐私协议
                        userPrivacyUrl = configJson.optString("user_privacy_url");
                        //引导说明
                        howToPlayUrl = configJson.optString("how_to_play");

                        userCancelUrl = configJson.optString("user_cancel_url");
                        luckyRuleUrl = configJson.optString("lucky_rule_url");
                        reviewing = configJson.optInt("reviewing");
                        reduceOptionsRule = configJson.optString("reduce_options_rule");

                        bgmFlag = configJson.optString("bgm_flag", "d");
                        AppConfig.reviewingSplashAd = configJson.optBoolean("reviewing_splash_ad", true);
                        AppConfig.uiFlag = configJson.optString("ui_flag", "d");

                        AppConfig.continuousFlag = configJson.optString("continuous_flag");

                        AppConfig.guideOptimizeFlag = configJson.optString("guide_optimize_flag");
                        AppConfig.answerConf = configJson.optJSONArray("answer_conf");
                        AppConfig.starsFlag = configJson.optString("stars_flag", "d");
                        // The fallback 24 differs from the field's initial value of 0, so a
                        // successful reply without stars_seconds changes starsSeconds from 0 to
                        // 24.
                        AppConfig.starsSeconds = configJson.optInt("stars_seconds", 24);
                        // In the same way, uiAbFlag starts as true but becomes false when
                        // ui_ab_flag is absent.
                        AppConfig.uiAbFlag = configJson.optBoolean("ui_ab_flag", false);
                        // help_center_url has no fallback, so its absence replaces the built-in
                        // help-center URL with an empty string.
                        AppConfig.helpCenterUrl = configJson.optString("help_center_url");
                        AppConfig.isEncrypt = configJson.optBoolean("is_encrypt", true);
                        AppConfig.adVideoLimit = configJson.optBoolean("ad_video_limit");
                        AppConfig.streamAdFlag = configJson.optString("stream_ad_flag", "d");
                        AppConfig.streamCount = configJson.optInt("stream_count");
                        AppConfig.gdtDialog = configJson.optInt("gdt_dialog", 0);
                        AppConfig.simpleMode = configJson.optInt("simple_mode");
                        AppConfig.wxTipsFlag = configJson.optInt("wx_tips_flag");

                        // Stores the splash-ad switch so that isAdEnabled returns it in later
                        // sessions. This write is reached only if every lookup above succeeded.
                        SpUtil.putBoolean("file_user_data", "key_ad_status", reviewingSplashAd);

                        boolean activate = configJson.optBoolean("activate");
                        if (activate){
                            // Called each time such a reply is handled; requestPassRup makes the
                            // same call from its own endpoint.
                            ActivationHelper.onActivate();
                        }

                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Receives the share-video URL after requestBehaviorConfig has applied a code-1 reply.
     */
    public interface ConfigCallback {
        void onResult(String url);
    }

    /**
     * Set to 1 once a behavior-config reply with code 1 has been applied; this class never resets
     * it.
     */
    public static int configLoaded = 0;
    public static boolean submitPopFlag = false;
    /**
     * Uses plain SimpleCallBack, so DataCallBack's data-block inspection does not run for this
     * endpoint. The callback fires only on a code-1 reply. On a network error or unparsable JSON
     * it is never called, so callers must not wait on it unconditionally.
     */
    public static void requestBehaviorConfig(final ConfigCallback cb) {
        String url = "http://api.example/behaviors/config";
        RetrofitHttpManager.post(url).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            public void handleSuccess(String s) {
                AppLogger.log("asmith", "/behaviors/config " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (code == 1) {
                        // Keys without a fallback become empty strings or 0 when absent. For
                        // example, a missing share_video_url clears the default URL, and cb then
                        // receives an empty string.
                        endText = dataJson.optString("end_text");
                        shareVideoUrl = dataJson.optString("share_video_url");
                        rewardToastFlag = dataJson.optInt("reward_toast_flag");
                        configLoaded = 1;
                        submitPopFlag = dataJson.optBoolean("submit_pop_flag", false);
                        submitTimeFlag = dataJson.optString("submit_time_flag", "d");
                        AppConfig.gameNewFlag = dataJson.optString("game_new_flag", "d");
                        AppConfig.bzspFlag = dataJson.optString("bzsp_flag", "d");
                        AppConfig.forceToastFlag = dataJson.optString("forcetoast_flag", "d");
                        // cb may be null; the URL passed to it is the value just stored.
                        if (cb != null) {
                            cb.onResult(AppConfig.shareVideoUrl);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    public static String defaultText = "";
    public static String bgmFlag = "d";
    public static String submitTimeFlag = "d";

    private static AtomicBoolean requested = new AtomicBoolean(false);
    public static String versionName = "1.0";
    public static String agreementState = "no_need";

    /**
     * 是否展示开屏广告
     */
    private static boolean reviewingSplashAd = true;

    /**
     * 旋转地址
     */
    public static String luckyRuleUrl = "http://static-a.example/music_h5/test/index.html#/rotary_table";
    public static String howToPlayUrl = "http://files.example/music_h5/dev/index.html#/play.html?package_name=com.example.guess";
    public static String userCancelUrl = "http://static-b.example/guess_h5/online/index.html#/is_log_out";
    public static int timeoutMillis = 500;
    public static int rewardToastFlag = 0;
    public static String reduceOptionsRule = "d";
    public static String shareVideoUrl = "http://static-c.example/video_app/share_video/index.html?package_name=com.example.guess";


    public static String uiFlag = "d";

    public static String continuousFlag = "d";

    public static String guideOptimizeFlag = "s1";
    public static String starsFlag = "d";

    public static String gameNewFlag = "d";
    public static String bzspFlag = "d";
    public static String forceToastFlag = "d";
    public static int starsSeconds = 0;
    public static boolean uiAbFlag = true;
    public static boolean adVideoLimit = false;
    public static String streamAdFlag = "d";
    public static int streamCount = 0;
    public static int gdtDialog = 0;
    public static int simpleMode = 0;
    public static int wxTipsFlag = 0;

    public static int configVersion = 0;
    public static void requestAgreementForce() {
        String url = "http://api.example/agreement_force";
        RetrofitHttpManager.post(url).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            public void handleSuccess(String s) {

            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }


    /**
     * Uses DataCallBack so that the reply's data block is inspected through super.onSuccess. It
     * then activates when code is 1 and data.activate is true. A missing data object throws inside
     * the try and is ignored.
     */
    public static void requestPassRup() {
        String url = "http://api.example/pass_rup";
        RetrofitHttpManager.post(url).execute(new DataCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (code == 1) {
                        if (dataJson.optBoolean("activate", false)) {
                            ActivationHelper.onActivate();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Add and remove both lock the list itself, so concurrent callers do not interleave changes to
     * the ArrayList.
     */
    public static void addListener(ResultCallback callback) {
        synchronized (listeners) {
            listeners.add(callback);
        }
    }

    public static void removeListener(ResultCallback callback) {
        synchronized (listeners) {
            listeners.remove(callback);
        }
    }

    /**
     * 返回广告开关状态
     */
    public static boolean isAdEnabled() {
        // Returns true until requestConfig has stored a value, so the result is true on first
        // launch or before a config reply has been applied.
        return SpUtil.getBoolean("file_user_data", "key_ad_status", true);
    }

    /**
     * Holds the raw answer_conf array from requestConfig. It is null before that, or when the key
     * is absent, because optJSONArray returns null.
     */
    public static JSONArray answerConf;
}
