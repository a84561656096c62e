/*
 * Shows a full-screen lottery dialog that fills a nine-slot lottery view from a reward list cached
 * in LotteryData.infoList, fetching the list over HTTP when the cache is empty. A countdown runs
 * alongside, and when it ends drawing is locked. A click requests a draw through
 * RewardApi.requestLuckyDraw, and the returned index drives the view's animation. When the view
 * reports the animation finished, onLotteryFinish dismisses the dialog, posts a refresh event on
 * EventBus and opens a follow-up dialog chosen from the draw result. The countdown timer is
 * static, so at most one runs across all instances.
 */
package ads.loader;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.callevex.video.lottery.LotteryDialogView;
import com.callevex.video.lottery.LotteryInfoEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LotteryDialog extends Dialog implements LotteryDialogView.OnLotteryFinishCallBack {
    private Context context;
    /**
     * Countdown length in milliseconds, passed to startCountDown. Zero, a negative value or
     * Long.MAX_VALUE starts no timer, so the draw stays open with no deadline.
     */
    private long duration;
    /**
     * Sent with the draw request and in the success event, and passed to the Withdraw1 follow-up
     * dialog.
     */
    private int level;
    /**
     * Handed on to whichever follow-up dialog onLotteryFinish opens.
     */
    private final DialogInterface.OnDismissListener dismissListener;

    public LotteryDialog(Context context, long duration, int level, DialogInterface.OnDismissListener dismissListener) {
        super(context, R.style.BaseDialog);
        this.duration = duration;
        this.level = level;
        this.context = context;
        this.dismissListener = dismissListener;
    }

    /**
     * Passed to the view's setDraw; set true on the first click to mark the draw as taken.
     */
    private boolean hasDrawn = false;
    /**
     * Server index of the won slot, counted from one as used here: the view gets luckyIndex - 1,
     * and onLotteryFinish reads infoList at the same offset.
     */
    private int luckyIndex = 0;
    private int nextLevel = 0;
    private String reward = "";
    private String txType = "";
    private boolean guide;

    /**
     * The list is loaded and the draw state set before the callbacks are attached. The countdown
     * starts before its listener is set, but the timer reads the listener field at each tick
     * rather than at start, so setting it afterwards still routes the ticks to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        LotteryDialogView lotteryView = findViewById(R.id.lotteryview);
        // On first use this completes asynchronously, and the slots are filled when the response
        // arrives.
        loadLotteryData(lotteryView);
        lotteryView.setDraw(hasDrawn);
        lotteryView.setOnLotteryFinishCallBack(this);
        TextView countDownView = findViewById(R.id.lucky_count_down);
        startCountDown(duration);
        lotteryView.setOnLuckyClickLinster(new LotteryDialogView.OnLuckyClickListener() {
            @Override
            public void onLuckyClick(boolean hasSlots) {
                HashMap<String, String> arg = new HashMap<>();
                arg.put("isGuide", guide + "");
                TrackerReporter.reportEvent("b_go_draw_click", arg);
                // Marked before the request, so the view is told the draw is taken even if the
                // request then fails.
                hasDrawn = true;
                lotteryView.setDraw(hasDrawn);
                RewardApi.requestLuckyDraw(level, new RewardApi.RewardCallback() {
                    @Override
                    public void onLuckyResult(int lucky_index, int next_level, String tx_type, String reward) {
                        // Runs in the HTTP callback. The stored type, reward and next level are
                        // read later by onLotteryFinish.
                        AdManager.getInstance().refreshUserInfo();
                        luckyIndex = lucky_index;
                        nextLevel = next_level;
                        txType = tx_type;
                        LotteryDialog.this.reward = reward;
                        // The server index is shifted down by one for the view, so rotary index 3
                        // becomes view number 2.
                        lotteryView.setmLuckNum(luckyIndex - 1);
                        lotteryView.startLottery();
                        HashMap<String, String> arg = new HashMap<>();
                        arg.put("level", level + "");
                        TrackerReporter.reportEvent("b_go_draw_success", arg);
                    }

                    @Override
                    public void onLuckyError(String msg) {
                        // RewardApi passes either the server message or an onError text, so the
                        // fallback text appears only when the server answers with a non-success
                        // code and an empty or missing message.
                        ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(msg) ? "抽奖失败" : msg, Toast.LENGTH_LONG);
                        LotteryDialog.this.dismiss();
                    }
                });
            }
        });
        setListener(new CountDownListener() {
            @Override
            public void onTick(long time) {
                // Ticks arrive in milliseconds and are cut to whole seconds before formatting, so
                // 65400 ms becomes 65.
                countDownView.setText(TimeFormatter.format(time / 1000));
            }

            @Override
            public void onFinish() {
                // Time is up: the view is marked drawn and loses its click listener, stopLottery
                // is called on it, and the dialog becomes dismissable by an outside touch.
                lotteryView.setDraw(true);
                lotteryView.setOnLuckyClickLinster(null);
                lotteryView.stopLottery();
                setCanceledOnTouchOutside(true);
                cancelCountDown();
            }
        });
    }

    private void loadLotteryData(LotteryDialogView lotteryView) {
        // The list is cached in a static field, so only a dialog that finds the cache empty
        // fetches it; later dialogs fill the slots straight from the cache.
        if (LotteryData.infoList == null) {
            RetrofitHttpManager.post("https://rewards.example/reward/lucky_draw_info").execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object t) {
                    handleResponse((String) t);
                }

                @Override
                public void onError(ApiException e) {

                }

                // Only a reply with code 1 fills the cache and the slots. Any other code, a parse
                // failure or a network error leaves the cache null, so the next dialog fetches
                // again.
                public void handleResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            Type listType = new TypeToken<ArrayList<LotteryInfoEntity>>() {
                            }.getType();
                            // Gson turns data.info into LotteryInfoEntity objects, and the slots
                            // are set up in this callback after onCreate has returned.
                            LotteryData.infoList = new Gson().fromJson(data.optJSONArray("info").toString(), listType);
                            setupLuckConfs(lotteryView);
                        }
                    } catch (Exception ex) {
                    }
                    AppLogger.debug("LOTTERY_URL", "result=" + result);
                }
            });
        } else {
            setupLuckConfs(lotteryView);
        }
    }

    /**
     * Builds the nine slots the view receives from the first eight list entries plus a blank slot
     * at index 4.
     */
    private void setupLuckConfs(LotteryDialogView lotteryView) {
        if (null == LotteryData.infoList) return;
        List<LotteryInfoEntity> luckconfs = new ArrayList<>();
        if (LotteryData.infoList.size() < 9) {
            // Read as a three-by-three grid in row order, entries 0 to 7 run clockwise around the
            // border. Entries 0, 1 and 2 go across the top, 3 sits at the right middle, 4, 5 and 6
            // run along the bottom from the right, and 7 sits at the left middle, with the blank
            // slot in the center.
            for (int i = 0; i < 9; i++) {
                if (i < 3) {
                    luckconfs.add(i, LotteryData.infoList.get(i));
                }
                if (i == 3) {
                    luckconfs.add(3, LotteryData.infoList.get(7));
                }
                if (i == 4) {
                    LotteryInfoEntity blankSlot = new LotteryInfoEntity();
                    blankSlot.setPosition(5);
                    blankSlot.setType("");
                    blankSlot.setMsg1("");
                    blankSlot.setMsg2("");
                    luckconfs.add(4, blankSlot);
                }
                if (i == 5) {
                    luckconfs.add(5, LotteryData.infoList.get(3));
                }
                if (i == 6) {
                    luckconfs.add(6, LotteryData.infoList.get(6));
                }
                if (i == 7) {
                    luckconfs.add(7, LotteryData.infoList.get(5));
                }
                if (i == 8) {
                    luckconfs.add(8, LotteryData.infoList.get(4));
                }
            }
        }
        lotteryView.setLuckConfs(luckconfs);
    }

    private CountDownListener listener;
    /**
     * Static, so one timer is shared by every LotteryDialog, and starting a countdown in one
     * dialog cancels another's.
     */
    private static CountDownTimer countDownTimer;

    public void startCountDown(long millisInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 1000 ms. A non-positive or Long.MAX_VALUE length starts nothing, and the
        // previous timer has already been cancelled above.
        if (millisInFuture > 0 && millisInFuture != Long.MAX_VALUE) {
            countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                public void onFinish() {
                    if (listener != null) {
                        listener.onFinish();
                    }

                }
            }.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps the static timer from calling this dialog's listener after the
        // dialog has stopped.
        cancelCountDown();
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Nulled so a later startCountDown or cancelCountDown finds nothing to cancel.
        countDownTimer = null;
    }


    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onTick(long time);

        void onFinish();
    }

    /**
     * Called by the view when the draw animation ends; the result fields were set by the draw
     * callback before the animation began.
     */
    @Override
    public void onLotteryFinish() {
        dismiss();
        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        // Guide mode opens the Withdraw3 dialog. Otherwise a cash or gold type, matched
        // case-insensitively, opens Withdraw2, and any other type opens Withdraw1 only when the
        // won slot's msg1 is non-empty.
        if (guide) {
            DialogHelper.createWithdraw3SuccessDialog(context, txType, reward, "" + nextLevel, dismissListener).show();
        } else {
            if ("cash".equalsIgnoreCase(txType) || "gold".equalsIgnoreCase(txType)) {
                DialogHelper.createWithdraw2SuccessDialog(context, txType, reward, "" + nextLevel, dismissListener).show();
            } else {
                if (LotteryData.infoList == null) return;
                // Indexes the cached list in its raw order, not the grid order built in
                // setupLuckConfs, so index 3 reads entry 2.
                String msg1 = LotteryData.infoList.get(luckyIndex - 1).getMsg1();
                if (!msg1.isEmpty()) {
                    DialogHelper.createWithdraw1SuccessDialog(context, reward, level, dismissListener).show();
                }
            }
        }
    }
}
