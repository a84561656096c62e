/*
 * Provides static helpers that post reward requests and handle the replies. Each helper puts its
 * fields in a string map, serializes the map to JSON with Gson, encrypts the JSON with AesUtils
 * when AppConfig.isEncrypt is set, and sends it as the business_data form field. The reply string
 * is parsed with org.json and counts as a success when code is 1. Successes are passed on by
 * refreshing user info through AdManager, showing a toast, posting to EventBus or calling a
 * callback, and most failures are swallowed silently. requestLuckyDraw is the only helper that
 * reports errors back to its caller, through RewardCallback.
 */
package ads.loader;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.message.FhVideoMessage;
import com.callevex.video.home.play.entity.AnswerEntity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RewardApi {
    private static String TAG = "RedRequestUtil";
    private static int requestCount = 0;

    /**
     * Rewards a watched ad by type and cpm. On success it posts a FhVideoMessage of type 1
     * carrying a script string on EventBus; a failure only produces a debug log.
     */
    public static void addAdReward(String adType, int cpm) {
        AppLogger.debug(TAG, "addAdReward");
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", adType);
        params.put("cpm", cpm + "");
        // cpm goes out as a string, so ad type video with cpm 45 gives
        // {"ad_type":"video","cpm":"45"} before the optional encryption; HashMap key order may
        // differ.
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);
        RetrofitHttpManager.post("https://rewards.example/tasks/ad_reward")
                .params("business_data", businessData)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        AppLogger.debug(TAG, "addAdReward onError " + e);
                    }

                    public void handleResponse(String result) {
                        AppLogger.debug(TAG, "addAdReward result " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt gives 0 for a missing or non-numeric code, so such replies
                            // count as failures.
                            if (jsonObject.optInt("code") == 1) {
                                EventBus.getDefault().post(new FhVideoMessage(1, "window.countTime()"));
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }
                });
    }

    /**
     * The four task fields come from the entity's ad_reward_info, so a null ad_reward_info throws
     * out of this method before any request is sent.
     */
    public static void addAnswerAdReward(AnswerEntity answerEntity, int cpm, DialogHelper.AnswerCallback answerCallback) {
        AppLogger.debug(TAG, "addAdReward");
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
        params.put("task_order_num", answerEntity.getAd_reward_info().getTask_order_num());
        params.put("task_level", answerEntity.getAd_reward_info().getTask_level());
        params.put("question_id", answerEntity.getAd_reward_info().getQuestion_id());
        params.put("cpm", cpm + "");
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);
        RetrofitHttpManager.post("https://rewards.example/tasks/ad_reward")
                .params("business_data", businessData)
                .execute(new SimpleCallBack() {
                    public void handleResponse(String result) {
                        AppLogger.debug(TAG, "addAdReward result " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                // The refresh is sent first. Any exception from the dialog_info
                                // log line or the data parse is then caught below and skips the
                                // toast.
                                AdManager.getInstance().refreshUserInfo();
                                AppLogger.debug(TAG, "addAdReward>>>>answerEntity.getDialog_info().getIs_chapter()  " + answerEntity.getDialog_info().getIs_chapter());
                                AnswerEntity entity = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);
                                // The toast is built from the whole reply string rather than from
                                // the parsed entity.
                                DialogHelper.showAdVideoRewardToast(result);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }
                });
    }

    /**
     * Same request as the other ad rewards, with ad_type fixed to win_game and the given question
     * id. Success refreshes user info and shows the reward toast.
     */
    public static void addWinGameAdReward(String answerQuestionId, int cpm, DialogHelper.AnswerCallback answerCallback) {
        AppLogger.debug(TAG, "addAdReward");
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", "win_game");
        params.put("question_id", answerQuestionId);
        params.put("cpm", cpm + "");
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);
        RetrofitHttpManager.post("https://rewards.example/tasks/ad_reward")
                .params("business_data", businessData)
                .execute(new SimpleCallBack() {
                    public void handleResponse(String result) {
                        AppLogger.debug(TAG, "addAdReward result " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                AdManager.getInstance().refreshUserInfo();
                                DialogHelper.showAdVideoRewardToast(result);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }
                });
    }


    /**
     * level is sent as the "level" parameter, e.g. 2 → {"level":"2"}.
     */
    public static void requestLuckyDraw(int level, RewardCallback rewardCallback) {
        AppLogger.debug(TAG, "getLuckyDrawData>>>>index  " + level);
        HashMap<String, String> params = new HashMap<>();
        params.put("level", level + "");
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);
        RetrofitHttpManager.post("https://rewards.example/reward/lucky_draw").params("business_data", businessData)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        AppLogger.debug(TAG, "getLuckyDrawData>>>>onError e " + e);
                        if (rewardCallback != null) {
                            // The text here is never empty, so LotteryDialog shows it instead of
                            // its own fallback.
                            rewardCallback.onLuckyError("onError" +e);
                        }
                    }

                    public void handleResponse(String result) {
                        AppLogger.debug(TAG, "getLuckyDrawData>>>>result>>>> " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Unlike the other helpers, this uses getInt, so a reply without code
                            // throws and is swallowed, and neither callback runs.
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Fields read with opt fall back to 0 or an empty string, so a
                                // reply without rotary_index yields lucky_index 0.
                                int lucky_index = data.optInt("rotary_index");
                                int next_level = data.optInt("next_level");
                                String tx_type = data.optString("tx_type");
                                String reward = data.optString("reward");
                                if (rewardCallback != null) {
                                    rewardCallback.onLuckyResult(lucky_index, next_level, tx_type, reward);
                                }
                            } else {
                                if (rewardCallback != null) {
                                    // optString yields an empty string when message is missing,
                                    // which is the case where LotteryDialog shows its fallback
                                    // text.
                                    rewardCallback.onLuckyError(jsonObject.optString("message"));
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }
                });
    }

    /**
     * Sends the same request as addAnswerAdReward. On success it reports back to the caller,
     * passing answerNum through unchanged.
     */
    public static void addAnswerAdRewardWithLevel(AnswerEntity answerEntity, int cpm, DialogHelper.AnswerCallback answerCallback, int answerNum) {
        AppLogger.debug(TAG, "addAdReward");
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
        params.put("task_order_num", answerEntity.getAd_reward_info().getTask_order_num());
        params.put("task_level", answerEntity.getAd_reward_info().getTask_level());
        params.put("question_id", answerEntity.getAd_reward_info().getQuestion_id());
        params.put("cpm", cpm + "");
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);
        RetrofitHttpManager.post("https://rewards.example/tasks/ad_reward")
                .params("business_data", businessData)
                .execute(new SimpleCallBack() {
                    public void handleResponse(String result) {
                        AppLogger.debug(TAG, "addAdReward result " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                AdManager.getInstance().refreshUserInfo();
                                AnswerEntity entity = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);
                                if (answerCallback != null) {
                                    // The caller gets its own answerEntity back, with a text built
                                    // from the reply's ad_reward, so 0.3 gives +0.3元.
                                    answerCallback.onAnswer(answerEntity, "+" + entity.getAd_reward() + "元", "恭喜获得宝藏视频奖励", answerNum);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }
                });
    }

    /**
     * On success the caller gets the parsed reply entity, its dialog title text, an empty second
     * text and a count of 1.
     */
    public static void drawAdReward(String adType, int cpm, DialogHelper.AnswerCallback answerCallback) {
        AppLogger.debug(TAG, "drawAdReward");
        HashMap<String, String> params = new HashMap<>();
        // adType goes out as ad_type, and question_id is always "111".
        params.put("ad_type", adType);
        params.put("question_id", "111");
        params.put("cpm", cpm + "");
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);
        RetrofitHttpManager.post("https://rewards.example/tasks/ad_reward")
                .params("business_data", businessData)
                .execute(new SimpleCallBack() {
                    public void handleResponse(String result) {
                        AppLogger.debug(TAG, "drawAdReward result " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                AdManager.getInstance().refreshUserInfo();
                                // The reply is parsed only when there is a callback to receive it.
                                if (answerCallback != null) {
                                    AnswerEntity entity = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);
                                    answerCallback.onAnswer(entity, entity.getDialog_info().getStrTitleInfo(), "", 1);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }
                });
    }


    /**
     * Receives the results of requestLuckyDraw. onLuckyResult carries the reply's rotary_index,
     * next_level, tx_type and reward, and onLuckyError carries the server message or the network
     * error text.
     */
    public interface RewardCallback {
        void onLuckyResult(int lucky_index, int next_level, String tx_type, String reward);

        void onLuckyError(String msg);
    }
}
