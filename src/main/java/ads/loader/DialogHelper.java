/*
 * Builds and shows the Android dialogs and custom toasts of an answer-and-reward flow from static
 * methods. These cover right, wrong and exception results after an answer, questionnaires whose
 * answers are posted to the server, reward-video ad flows, withdraw and guide prompts, the login
 * consent dialogs and a lucky-draw list and animation. Most result dialogs report back through
 * AnswerCallback, and each ad flow goes through AdLoader.loadAd and credits rewards through
 * RewardApi. Static fields hold the current reward dialog, its context, the last answer entity and
 * a shared countdown counter. showRewardAdDialog must run first and still be showing for
 * refreshRewardDialog or refreshRewardDialogAlt to change anything.
 */
package ads.loader;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.box.message.TaskRefreshMessageEvent;
import com.liquid.box.x5Webview.WebViewActivity;
import com.liquid.union.sdk.UnionFeedAd;
import com.callevex.video.customview.CustomLinearLayoutManager;
import com.callevex.video.customview.StrokeTextView;
import com.callevex.video.customview.StrokeTextView1;
import com.callevex.video.customview.TitleView;
import com.callevex.video.home.me.withdraw.WithdrawSuccessEntity;
import com.callevex.video.home.me.withdraw.WxWithdrawActivity;
import com.callevex.video.home.play.adapter.LuckListAdapter;
import com.callevex.video.home.play.adapter.QuestionListAdapter;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.LuckRewardEntry;
import com.callevex.video.home.play.entity.QuestionnaireEntity;
import com.callevex.video.home.task.QuestionTaskListAdapter;
import com.callevex.video.home.task.entity.TaskEntity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Every member is static, so state kept in the fields near the end of the class is shared by all
 * callers and outlives the individual dialogs.
 */
public class DialogHelper {

    /**
     * Passes null content, so the permission dialog keeps the text from its layout, because
     * TextUtils.isEmpty treats null as empty. The dialog is returned without being shown.
     */
    public static Dialog createPermissionNeverAskDialog(Context context) {
        return createPermissionNeverAskDialog(context, null);
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so its single button is the
     * only way out. That button dismisses the dialog and then reports onContinue(false).
     * answerEntity is not read.
     */
    public static void showAnswerMarketErrorDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_error_layout);
        // Clearing the decor view padding lets the layout reach the window edges. The attributes
        // are read, edited and written back, because a change to the returned LayoutParams takes
        // effect only through setAttributes.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The window behind is dimmed to 80% black, which works only together with FLAG_DIM_BEHIND
        // added on the line above.
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView right = dialog.findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onContinue(false);
                }

            }
        });
        dialog.show();
    }


    /**
     * Same locked, dimmed frame as the error variant with a different layout. Its one button
     * dismisses the dialog and reports onContinue(false), so callers treat both outcomes the same
     * way.
     */
    public static void showAnswerMarketRightDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_right_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView right = dialog.findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onContinue(false);
                }
            }
        });
        dialog.show();
    }


    //进入提现Dialog
    public static void showGuideWithdrawDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback) {
        // The reward amount and the next withdraw threshold are each highlighted at 20sp inside
        // their sentences. Both buttons only dismiss the dialog. The callback is reported from the
        // dismiss listener, so every way of closing reaches it once.
        AppLogger.debug("DialogHelper", "submitAnswer showGuideWithdrawDialog");
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        View right = dialog.findViewById(R.id.right);
        TextView content = dialog.findViewById(R.id.content);
        String message = answerEntity.getDialog_info().getStrMessageInfo();
        // If building the styled span throws for any reason, the catch falls back to the plain
        // message, so the dialog still shows readable text.
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem("" + answerEntity.getReward(), DisplayUtils.sp2px(context, 20), Color.parseColor(""), true));
            Spannable spannable = TextSpanHelper.buildSpannable(context, message, items);
            content.setText(spannable);
        } catch (Exception e) {
            content.setText(message);
        }

        TextView content2 = dialog.findViewById(R.id.content_2);
        // The get_reward_text_2 resource is a format string whose placeholder receives
        // next_extract as text. The same text is then searched for as the highlighted piece.
        String message2 = String.format(context.getResources().getString(R.string.get_reward_text_2), "" + answerEntity.getNext_extract());
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem("" + answerEntity.getNext_extract(), DisplayUtils.sp2px(context, 20), Color.parseColor(""), true));
            Spannable spannable2 = TextSpanHelper.buildSpannable(context, message2, items);
            content2.setText(spannable2);
        } catch (Exception e) {
            content2.setText(message2);
        }

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Reporting from onDismiss rather than from the two buttons covers the left button, the
        // right button and a back press with a single call site.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onContinue(false);
                }
            }
        });


        dialog.show();

    }


    // 显示问卷弹窗
    public static void showQuestionnaireDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback, JSONArray answerList) {
        // Flow: parse the question list, make an empty answer shell for each question, and let
        // QuestionListAdapter collect the choices. Confirm posts the answers and closes the dialog
        // only if the server returns code 1.
        AppLogger.debug("DialogHelper", "submitAnswer showQuestionnaireDialog");


        // The popup event is reported before the dialog is built, so it is counted even if a later
        // step throws.
        TrackerReporter.reportEvent("u_home_question_popup", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_question);
        dialog.setCanceledOnTouchOutside(false);
        View confirmView = dialog.findViewById(R.id.right);
        ImageView close = dialog.findViewById(R.id.left);
        // The org.json array is serialized to a string and parsed again with fastjson into typed
        // QuestionnaireEntity objects. A malformed element makes this throw before the dialog is
        // shown.
        List<QuestionnaireEntity> questionnaireEntities = com.alibaba.fastjson.JSONArray.parseArray(answerList.toString(), QuestionnaireEntity.class);

        // With exactly one question the close icon is hidden, so the only button left is submit,
        // and the tip above the list is replaced with a fixed prompt.
        if (questionnaireEntities != null && questionnaireEntities.size() == 1) {
            close.setVisibility(View.GONE);
            TextView tip = dialog.findViewById(R.id.tip);

            tip.setText("为了给您提供更有趣的题目，请回答以下问题");
        }

        List<QuestionnaireEntity> userAnswer = new ArrayList<>();//上传给服务端的问卷数据

        // One shell per question keeps the same index order as questionnaireEntities. Each shell
        // copies id, is_many and question and starts with an empty answer_list that the adapter
        // fills as options are checked.
        for (int i = 0; i < questionnaireEntities.size(); i++) {
            QuestionnaireEntity entity = new QuestionnaireEntity();
            entity.setId(questionnaireEntities.get(i).getId());
            entity.setIs_many(questionnaireEntities.get(i).getIs_many());
            entity.setQuestion(questionnaireEntities.get(i).getQuestion());
            entity.setAnswer_list(new ArrayList<>());

            userAnswer.add(entity);
        }


        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerview_question);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The adapter reads the question list and writes the user's choices into userAnswer.
        // isAnswerComplete and getUserAnswers below read that shared state back.
        QuestionListAdapter adapter = new QuestionListAdapter(context, questionnaireEntities, userAnswer);
        recyclerView.setAdapter(adapter);

        TextView content = dialog.findViewById(R.id.content);
        String message = answerEntity.getDialog_info().getStrMessageInfo();
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem("" + answerEntity.getReward(), DisplayUtils.sp2px(context, 20), Color.parseColor(""), true));
            Spannable spannable = TextSpanHelper.buildSpannable(context, message, items);

            content.setText(spannable);
        } catch (Exception e) {
            content.setText(message);
        }


        TextView content2 = dialog.findViewById(R.id.content_2);
        String message2 = String.format(context.getResources().getString(R.string.get_reward_text_4), "" + answerEntity.getNext_extract());
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem("" + answerEntity.getNext_extract(), DisplayUtils.sp2px(context, 20), Color.parseColor(""), true));
            Spannable spannable2 = TextSpanHelper.buildSpannable(context, message2, items);
            content2.setText(spannable2);
        } catch (Exception e) {
            content2.setText(message2);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submission is blocked until the adapter reports every question answered.
                // Otherwise a toast explains that an option must be chosen, and the dialog stays
                // open.
                if (adapter.isAnswerComplete()) {
                    List<QuestionnaireEntity> answer = adapter.getUserAnswers();


                    // The answers are serialized with fastjson and parsed back into a JSONArray so
                    // that answer_list is sent as a plain JSON array string.
                    String answerString = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(answer)).toString();


                    // The source value config marks answers from this popup. The task
                    // questionnaire below sends task for the same endpoint.
                    Map<String, String> map = new HashMap<>();
                    map.put("source", "config");
                    map.put("answer_list", answerString);

                    // The answer string is reported through AnswerReporter before the request goes
                    // out, so it is recorded even when the request fails.
                    AnswerReporter.reportAnswerList(answerString);
                    // Gson turns the two-key map into a JSON object string. When
                    // AppConfig.isEncrypt is set, it is encrypted with AesUtils before being sent
                    // as the business_data parameter.
                    String businessData = new Gson().toJson(map);

                    if (AppConfig.isEncrypt) {
                        businessData = AesUtils.encrypt(businessData);
                    }
                    PostRequest request = RetrofitHttpManager.post("https://api.example/behaviors/answer_summit")
                            .params("business_data", businessData);
                    request.execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            // The success callback receives the raw body as an Object. The cast
                            // assumes a String, and handleResponse parses it as JSON.
                            handleResponse((String) response);
                        }

                        // A network error is only logged. The dialog stays open with its answers,
                        // so the user can press confirm again.
                        @Override
                        public void onError(ApiException e) {
                            AppLogger.debug("DialogHelper", e.getMessage());
                        }


                        public void handleResponse(String response) {
                            try {
                                TrackerReporter.reportEvent("u_home_question_submit", null);

                                // Code 1 dismisses the dialog, which triggers the dismiss listener
                                // and so reports onContinue(false). Any other code shows the
                                // server message when present and leaves the dialog open. A parse
                                // failure is caught and only logged.
                                org.json.JSONObject obj = new org.json.JSONObject(response);
                                int code = obj.optInt("code");

                                String msg = "";

                                if (code == 1) {
                                    ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                } else {
                                    msg = obj.optString("message");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showToast(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
                                    }
                                }


                            } catch (Exception e) {
                                AppLogger.debug("DialogHelper", "error:" + e.getMessage());
                            }
                        }
                    });


                } else {
                    Toast.makeText(context, "为了向您提供更有趣的题目，请您选择选项后领取红包", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Whether the dialog closes through submit success, the close icon or a back press, the
        // caller is resumed with onContinue(false).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onContinue(false);
                }
            }
        });

        // Each check or uncheck re-evaluates completeness, so the confirm background always shows
        // the active style only while every question has an answer.
        adapter.setOnItemCheckListener(new QuestionListAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int i) {
                if (adapter.isAnswerComplete()) {
                    confirmView.setBackgroundResource(R.drawable.continue_answer);
                } else {
                    confirmView.setBackgroundResource(R.drawable.continue_answer_nor);
                }
            }
        });
        dialog.show();
    }

    //回答正确
    public static void showAnswerRightDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback, int extraCash) {
        // The right-answer screen is full-screen and dimmed and cannot be cancelled. It shows
        // level progress, optional submit tips, the wallet total and a streak bonus line. It
        // offers a double-reward ad button and a next button that is locked for about three
        // seconds.
        String message = answerEntity.getDialog_info().getStrMessageInfo();

        TrackerReporter.reportEvent("b_success_dialog_show", null);


        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_right_layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        View titleView = dialog.findViewById(R.id.title_view);

        // hideLevelLayout is called only when the view really is a TitleView, so a layout variant
        // with a different view type does not fail here.
        if (titleView instanceof TitleView) {
            ((TitleView) titleView).hideLevelLayout();

        }

        ImageView roseBg = dialog.findViewById(R.id.rose_bg);

        // The rotate animation is loaded from resources and given a linear interpolator, so the
        // background behind the reward spins at a constant speed. It is cleared again in the
        // dismiss listener.
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            roseBg.startAnimation(operatingAnim);
        } else {
            roseBg.setAnimation(operatingAnim);
            roseBg.startAnimation(operatingAnim);
        }



        // The width and height were applied first. Reading the attributes again keeps those values
        // while adding the dim.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        lp = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTips = dialog.findViewById(R.id.tv_tips);

        // The tip line appears only when the server sent a title. Otherwise it is GONE and takes
        // no space.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrTitleInfo())) {
            tvTips.setText(answerEntity.getDialog_info().getStrTitleInfo());
            tvTips.setVisibility(View.VISIBLE);
        } else {
            tvTips.setVisibility(View.GONE);
        }

        TextView tvReward = dialog.findViewById(R.id.tv_reward);
        RelativeLayout layoutLevel = dialog.findViewById(R.id.lay_levle);
        // The level block needs level_info plus both level_desc and current_advance. In the other
        // cases it is made INVISIBLE rather than GONE, so the layout below keeps its position.
        if (answerEntity.getLevel_info() != null) {
            AnswerEntity.LevelInfoBean levelInfoBean = answerEntity.getLevel_info();
            if (levelInfoBean.getLevel_desc() != null && levelInfoBean.getCurrent_advance() != null) {

                layoutLevel.setVisibility(View.VISIBLE);
                TextView tvLevel = dialog.findViewById(R.id.tv_lv);
                TextView tvProSchedule = dialog.findViewById(R.id.pro_schedule);
                TextView tvNextLevel = dialog.findViewById(R.id.tv_next_lv);
                tvLevel.setText(levelInfoBean.getCurrent_level() + "");
                tvProSchedule.setText(levelInfoBean.getCurrent_advance() + "%");
                tvNextLevel.setText(Html.fromHtml(levelInfoBean.getLevel_desc()));

                ProgressBar pb = dialog.findViewById(R.id.lv_progress);
                pb.setMax(100);
                // current_advance is truncated toward zero for a bar whose max is 100. For
                // example, 67.8 becomes 67.
                int currentAdvance = new Double(levelInfoBean.getCurrent_advance()).intValue();
                pb.setProgress(currentAdvance);


                RelativeLayout.LayoutParams lpLevel = (RelativeLayout.LayoutParams) tvProSchedule.getLayoutParams();
                Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                // The bar is taken to span the screen width minus 56dp. The percentage label is
                // shifted left by 20dp from the filled end and clamped at 0. For example, on a
                // 1080px-wide screen at density 3, the bar is 912px, and at 50% the margin is 456
                // - 60 = 396px.
                int marginLayout = (display.getWidth() - DisplayUtils.dp2px(context, 56)) * currentAdvance / 100 - DisplayUtils.dp2px(context, 20);
                if (marginLayout < 0) {
                    marginLayout = 0;
                }
                // If less than 42dp (126px at density 3) would remain to the right of the label,
                // it is aligned to the bar's right edge instead. For example, at 100% the margin
                // is 852px, which leaves 60px, so the label is right-aligned and does not run past
                // the bar.
                if (display.getWidth() - DisplayUtils.dp2px(context, 56) - marginLayout < DisplayUtils.dp2px(context, 42)) {
                    lpLevel.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lv_progress);
                } else {
                    lpLevel.addRule(RelativeLayout.ALIGN_LEFT, R.id.lv_progress);
                    lpLevel.leftMargin = marginLayout;
                }
                tvProSchedule.setLayoutParams(lpLevel);
            } else {
                layoutLevel.setVisibility(View.INVISIBLE);
            }
        } else {
            layoutLevel.setVisibility(View.INVISIBLE);
        }

        RelativeLayout layoutProgress = dialog.findViewById(R.id.lay_dialog_progress);
        TextView tvProgressText = dialog.findViewById(R.id.tv_progress_text);
        // The submit tips block and its text line are shown only when submit_tips exists and its
        // tips text is non-empty. The advance value is shown as a percentage and cast to int for
        // the bar.
        if (answerEntity.getSubmit_tips() == null || TextUtils.isEmpty(answerEntity.getSubmit_tips().getTips())) {
            layoutProgress.setVisibility(View.GONE);
            tvProgressText.setVisibility(View.GONE);
        } else {
            layoutProgress.setVisibility(View.VISIBLE);
            tvProgressText.setVisibility(View.VISIBLE);
            TextView tvProgress = dialog.findViewById(R.id.tv_progress);
            TextView tvProDesc = dialog.findViewById(R.id.tv_progress_money);
            ProgressBar pbProgress = dialog.findViewById(R.id.dialog_progress);
            tvProgressText.setText(Html.fromHtml(answerEntity.getSubmit_tips().getTips()));
            tvProgress.setText(answerEntity.getSubmit_tips().getAdvance() + "%");
            tvProDesc.setText(answerEntity.getSubmit_tips().getDesc());


            pbProgress.setProgress((int) answerEntity.getSubmit_tips().getAdvance());
            pbProgress.setMax(100);
        }

        if (tvReward instanceof StrokeTextView) {
            ((StrokeTextView) tvReward).strokeText.setTextColor(context.getResources().getColor(R.color.white));
        }
        tvReward.setText(message);
        // A gold reward shows the extra reward image. For other types it keeps its layout
        // visibility.
        if (answerEntity.getDialog_info().getReward_type().equals("gold")) {
            dialog.findViewById(R.id.reward_img).setVisibility(View.VISIBLE);
        }
        TextView tvDoubleRewardBtn = dialog.findViewById(R.id.tv_answer_right_btn);
        TextView tvNextBtn = dialog.findViewById(R.id.tv_get_reward);

        TextView tvTotalMoney = dialog.findViewById(R.id.tv_total_money);


        // Coins become money at 100000 per unit and are rounded half-up to two decimals before the
        // cash balance is added. For example, 123456 coins give 1.23456, which rounds to 1.23, and
        // with a 0.50 balance the total is 1.73.
        double leftCash = new BigDecimal(AdManager.getInstance().getCoinCount() / 100000.0f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();


        leftCash = (leftCash + AdManager.getInstance().getCashBalance());

        String strLeftCash = String.format("", leftCash);

        tvTotalMoney.setText(strLeftCash);


        // countdownSeconds is a static field that showAnswerErrorDialog also uses. Whichever of
        // these dialogs was opened most recently resets it, and both next buttons read it.
        countdownSeconds = 3;
        tvNextBtn.setText(String.format("", countdownSeconds));
        // A timer lasting Integer.MAX_VALUE milliseconds with 1-second ticks works as an
        // open-ended ticker. Tick by tick it shows 3, 2, 1 and then 0, where the server's button
        // text replaces the number if there is one. After that the counter is -1 and later ticks
        // return at once.
        CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countdownSeconds < 0) {
                    return;
                }

                tvNextBtn.setText(String.format("", countdownSeconds));
                if (countdownSeconds == 0 && !TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                    tvNextBtn.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {

            }
        };

        timer.start();


        // 配置了提交标记时不倒计时，直接显示按钮文案
        if (!Objects.equals(AppConfig.submitTimeFlag, "")) {
            // Setting the counter to 0 before cancelling unlocks the next button at once, because
            // its click handler only rejects clicks while countdownSeconds > 0.
            countdownSeconds = 0;
            timer.cancel();
            if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                tvNextBtn.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
            }
        }


        // Cancelling here stops the open-ended ticker from updating views of a closed dialog.
        // Clearing the animation stops the infinite rotation.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != timer) {
                    timer.cancel();
                }

                if (roseBg != null) {
                    roseBg.clearAnimation();
                }
            }
        });
        // continue_win is a numeric string. A value that is not a number makes Integer.parseInt
        // throw before the dialog is shown.
        String continuousWin = answerEntity.getContinuous_win();
        if (continuousWin != null && Integer.parseInt(continuousWin) > 0) {
            TextView tvPairedSubsidy = dialog.findViewById(R.id.tv_paird_subsidy);

            int winStreak = Integer.parseInt(continuousWin);
            float reward = answerEntity.getReward();
            String rewardType = answerEntity.getDialog_info().getReward_type();
            String unit = "";
            if (rewardType.equals("cash")) {
                unit = "";
            }
            // Streak tiers map to a shown rate and a multiplier for the estimate: 5–14 gives 10%
            // and 0.09, 15–29 gives 20% and 0.17, 30–49 gives 30% and 0.25, and 50 or more gives
            // 50% and 0.33. Streaks of 1–4 leave the subsidy text as the layout defines it.
            if (winStreak >= 5 && winStreak < 15) {
                tvPairedSubsidy.setText(buildPairedRewardText(continuousWin, context, reward, 0.1, 0.09, unit, rewardType));
            } else if (winStreak >= 15 && winStreak < 30) {
                tvPairedSubsidy.setText(buildPairedRewardText(continuousWin, context, reward, 0.2, 0.17, unit, rewardType));
            } else if (winStreak >= 30 && winStreak < 50) {
                tvPairedSubsidy.setText(buildPairedRewardText(continuousWin, context, reward, 0.3, 0.25, unit, rewardType));
            } else if (winStreak >= 50) {
                tvPairedSubsidy.setText(buildPairedRewardText(continuousWin, context, reward, 0.5, 0.33, unit, rewardType));
            }
        }

        // The dialog closes first and then a reward-video ad loads in the reward slot. A result
        // without reward resumes with onContinue(true). A granted reward fires onRewarded and
        // credits through RewardApi with no callback. Closing the ad also reports
        // onContinue(true), separately from the reward result.
        tvDoubleRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();

                TrackerReporter.reportEvent("b_click_ad_reward", null);

                AdLoader.getInstance().loadAd(new AdLoader.AdCallback() {
                    @Override
                    public void onRewardResult(String adType, boolean isReward, int adRewardNum) {
                        if (!isReward) {
                            ToastUtils.showToast(BaseApplication.getHostContext(), "", Toast.LENGTH_LONG);
                            if (null != callback) {
                                callback.onContinue(true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onRewarded();
                            }
                            RewardApi.addAnswerAdReward(answerEntity, adRewardNum, null);

                        }
                    }

                    @Override
                    public void onClosed(String adType) {
                        if (null != callback) {
                            callback.onContinue(true);
                        }
                    }


                    @Override
                    public void onAdShow(String adType) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("dialogType", "oldDialog");
                        TrackerReporter.reportEvent("b_show_video", param);
                    }

                    @Override
                    public void onAdClick(String adType) {

                    }


                }, AdLoader.getRewardSlotId(), null);
            }
        });
        // Clicks are ignored until the counter reaches 0, which happens right after the tick that
        // shows 1. When force_video is 1 a forced ad runs with the win toast. Otherwise the caller
        // moves on with onNext.
        tvNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (countdownSeconds > 0) return;
                dialog.dismiss();

                if (answerEntity.getDialog_info().getForce_video() == 1) {
                    showForceAdReward(answerEntity, true, callback);
                } else if (callback != null) {

                    callback.onNext();
                }
            }
        });

        dialog.show();
    }

    /**
     * Returns the streak sentence with three highlighted pieces at 16sp: the streak count, the
     * average rate as a whole percent, and the estimated bonus reward × maxRate. Cash uses two
     * decimals and other types use none. For example, a cash reward of 2.0 with rates 0.1 and 0.33
     * yields "10%" and "(0.66…)".
     */
    public static SpannableStringBuilder buildPairedRewardText(String continuousWin, Context context, float reward, double avgRate,
                                                               double maxRate, String unit, String rewardType) {

        // The first pattern is always replaced by one of the two branches below. Only the reward
        // type decides the precision.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        if (rewardType.equals("cash")) {
            decimalFormat = new DecimalFormat("#0.00");
        } else {
            decimalFormat = new DecimalFormat("#0");
        }
        String toAdvanceStr = "" + continuousWin;
        // avgRate is formatted without decimals after being multiplied by 100. For example, 0.3
        // becomes "30%".
        String toAdvanceRateStr = new DecimalFormat("#0").format(avgRate * 100) + "%";
        String toAdvanceRewardStr = "(" + decimalFormat.format(reward * maxRate) + unit + ")";
        Resources res = context.getResources();
        String tips = String.format(res.getString(R.string.paired_reward), toAdvanceStr,
                toAdvanceRateStr, toAdvanceRewardStr);
        ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
        items.add(new TextSpanHelper.SpanItem(toAdvanceStr, DisplayUtils.sp2px(context, 16), Color.parseColor(""), true));
        items.add(new TextSpanHelper.SpanItem(toAdvanceRateStr, DisplayUtils.sp2px(context, 16), Color.parseColor(""), true));
        items.add(new TextSpanHelper.SpanItem(toAdvanceRewardStr, DisplayUtils.sp2px(context, 16), Color.parseColor(""), true));
        return TextSpanHelper.buildSpannable(context, tips, items);
    }

    /**
     * A task version of the questionnaire, taking its questions directly as TaskEntity beans. It
     * posts with source task, and on success it refreshes the user info, posts
     * TaskRefreshMessageEvent and shows the reward in a toast. There is no AnswerCallback, so
     * nothing is resumed on dismiss.
     */
    public static void showTaskQuestionDialog(Context context, List<TaskEntity.AnswerListBean> answerList) {
        AppLogger.debug("DialogHelper", "submitAnswer showTaskQuestionDialog");
        TrackerReporter.reportEvent("u_task_question_popup", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_task_question);
        TextView submit = dialog.findViewById(R.id.tv_submit);


        List<QuestionnaireEntity> userAnswer = new ArrayList<>();//上传给服务端的问卷数据

        // The empty answer shells copy id, is_many and question for each task question in order.
        // QuestionTaskListAdapter fills their answer_list as options are checked.
        for (int i = 0; i < answerList.size(); i++) {
            QuestionnaireEntity entity = new QuestionnaireEntity();
            entity.setId(answerList.get(i).getId());
            entity.setIs_many(answerList.get(i).getIs_many());
            entity.setQuestion(answerList.get(i).getQuestion());
            entity.setAnswer_list(new ArrayList<>());

            userAnswer.add(entity);
        }

        final RecyclerView recyclerView = dialog.findViewById(R.id.recyclerview_task_question);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        QuestionTaskListAdapter adapter = new QuestionTaskListAdapter(context, answerList, userAnswer);
        recyclerView.setAdapter(adapter);

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same serialization as the popup questionnaire: fastjson array string, wrapped
                // with the source in a Gson map, optionally AES-encrypted, and posted as
                // business_data.
                if (adapter.isAnswerComplete()) {
                    List<QuestionnaireEntity> answer = adapter.getUserAnswers();
                    String answerString = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(answer)).toString();
                    Map<String, String> map = new HashMap<>();
                    map.put("source", "task");
                    map.put("answer_list", answerString);
                    String businessData = new Gson().toJson(map);
                    if (AppConfig.isEncrypt) {
                        businessData = AesUtils.encrypt(businessData);
                    }
                    PostRequest request = RetrofitHttpManager.post("https://api.example/behaviors/answer_summit")
                            .params("business_data", businessData);

                    // A network error is only logged and the dialog stays open for another try.
                    request.execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        @Override
                        public void onError(ApiException e) {
                            AppLogger.debug("DialogHelper", e.getMessage());
                        }

                        public void handleResponse(String response) {
                            try {
                                TrackerReporter.reportEvent("u_task_question_submit", null);

                                org.json.JSONObject obj = new org.json.JSONObject(response);
                                int code = obj.optInt("code");
                                String msg = null;
                                if (code == 1) {
                                    // User info is refreshed and the task list event is posted
                                    // before data is read. If data is missing, optJSONObject
                                    // returns null and the following exception is caught and
                                    // logged. Those two steps have already run, but the dialog
                                    // stays open.
                                    AdManager.getInstance().refreshUserInfo();
                                    EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                    org.json.JSONObject objData = obj.optJSONObject("data");
                                    String reward = objData.optString("reward");
                                    String rewardType = objData.optString("reward_type");
                                    rewardType = rewardType.equals("cash") ? "" + reward + "" : "" + reward + "";
                                    ToastUtils.showToast(BaseApplication.getContext(), rewardType, Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                } else {
                                    msg = obj.optString("message");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showToast(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
                                    }
                                }


                            } catch (Exception e) {
                                AppLogger.debug("DialogHelper", "error:" + e.getMessage());
                            }
                        }
                    });


                } else {
                    Toast.makeText(context, "请完成问卷后再次提交", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // The submit background switches between red and grey each time an option changes,
        // matching whether every question has an answer.
        adapter.setOnItemCheckListener(new QuestionTaskListAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int i) {
                if (adapter.isAnswerComplete()) {
                    submit.setBackgroundResource(R.drawable.btn_round_red);
                } else {
                    submit.setBackgroundResource(R.drawable.btn_round_grey);
                }
            }
        });
        dialog.show();

    }


    // 显示提现引导弹窗
    public static void showWithdrawDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback) {
        // The title and message come straight from dialog_info. The right button navigates to the
        // page keyed key_my_page. Every dismissal, including the left button, reports
        // onContinue(false) through the listener.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.answer_withdraw_dialog);
        TextView right = dialog.findViewById(R.id.right);
        TextView title = dialog.findViewById(R.id.title);
        TextView tv_desc = dialog.findViewById(R.id.tv_desc);
        title.setText(answerEntity.getDialog_info().getStrTitleInfo());
        tv_desc.setText(answerEntity.getDialog_info().getStrMessageInfo());
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PageNavigator.navigateTo("key_my_page");
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onContinue(false);
                }
            }
        });


        dialog.show();
    }


    /**
     * Shows the server's force toast if one is set, or else the generic double-reward toast when
     * showWinToast is true. It then loads an ad in the force slot with the extra true flag. No
     * reward gives onContinue(false). A reward calls onRewarded and then RewardApi, which gets the
     * callback. Closing the ad also reports onContinue(false).
     */
    public static void showForceAdReward(AnswerEntity answerEntity, boolean showWinToast, AnswerCallback callback) {

        if (!TextUtils.isEmpty(answerEntity.getForce_toast_msg())) {
            DialogHelper.showForceRewardToast(answerEntity.getForce_toast_msg());
        } else if (showWinToast) {
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();

        }

        TrackerReporter.reportEvent("b_click_ad_reward_force", null);


        AdLoader.getInstance().loadAd(new AdLoader.AdCallback() {
            @Override
            public void onRewardResult(String adType, boolean isReward, int adRewardNum) {


                AppLogger.debug("DialogHelper", "addAdReward isReward " + isReward);
                // The failure toast depends on showWinToast, so the wrong-answer path, which
                // passes false, resumes silently.
                if (!isReward) {
                    if (showWinToast) {
                        ToastUtils.showToast(BaseApplication.getHostContext(), "", Toast.LENGTH_LONG);
                    }

                    if (null != callback) {
                        callback.onContinue(false);
                    }
                } else {
                    if (null != callback) {
                        callback.onRewarded();
                    }

                    // Unlike the double-reward path in showAnswerRightDialog, the callback is
                    // handed to RewardApi here, so the crediting step can also report to the
                    // caller.
                    RewardApi.addAnswerAdReward(answerEntity, adRewardNum, callback);
                }
            }

            @Override
            public void onAdShow(String adType) {

            }

            @Override
            public void onAdClick(String adType) {

            }

            @Override
            public void onClosed(String adType) {
                if (null != callback) {
                    callback.onContinue(false);
                }
            }
        }, AdLoader.getForceSlotId(), null, true);
    }

    /**
     * Same shape as showForceAdReward, but the toast text is passed in and the reward is credited
     * with addWinGameAdReward under fromWhere with no callback. loadAd is called without the
     * trailing true flag.
     */
    public static void showAdRewardWithToast(String fromWhere, String toastMsg, boolean showWinToast, AnswerCallback callback) {

        if (!TextUtils.isEmpty(toastMsg)) {
            DialogHelper.showForceRewardToast(toastMsg);
        } else if (showWinToast) {
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();

        }

        TrackerReporter.reportEvent("b_click_ad_reward_force", null);


        AdLoader.getInstance().loadAd(new AdLoader.AdCallback() {
            @Override
            public void onRewardResult(String adType, boolean isReward, int adRewardNum) {
                AppLogger.debug("DialogHelper", "addAdReward isReward " + isReward);
                if (!isReward) {
                    if (showWinToast) {
                        ToastUtils.showToast(BaseApplication.getHostContext(), "", Toast.LENGTH_LONG);
                    }

                    if (null != callback) {
                        callback.onContinue(false);
                    }
                } else {
                    if (null != callback) {
                        callback.onRewarded();
                    }

                    RewardApi.addWinGameAdReward(fromWhere, adRewardNum, null);
                }
            }

            @Override
            public void onAdShow(String adType) {

            }

            @Override
            public void onAdClick(String adType) {

            }

            @Override
            public void onClosed(String adType) {
                if (null != callback) {
                    callback.onContinue(false);
                }
            }
        }, AdLoader.getForceSlotId(), null);
    }

    /**
     * Shows a centered long toast with a custom layout. It does nothing when there is no current
     * activity or it is destroyed or finishing, because the layout is inflated from that activity.
     * strTips is read as HTML. Any exception is swallowed, so a failed toast never breaks the ad
     * flow that called it.
     */
    public static void showForceRewardToast(String strTips) {
        try {
            if (ActivityStack.getInstance().getCurrentActivity() == null
                    || ActivityStack.getInstance().getCurrentActivity().isDestroyed()
                    || ActivityStack.getInstance().getCurrentActivity().isFinishing()) {
                return;
            }
            // The toast is built on the application context, while the view is inflated with the
            // current activity so that it picks up that activity's theme.
            Toast forceRewardToast = new Toast(BaseApplication.getContext());
            View view = LayoutInflater.from(ActivityStack.getInstance().getCurrentActivity()).inflate(R.layout.toast_force_reward, null);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            if (AppConfig.forceToastFlag.equals("")) {
                tvDesc.setText("");
            } else {
                tvDesc.setText("");
            }
            TextView tvRewardGold = view.findViewById(R.id.tv_reward_gold);
            tvRewardGold.setText(Html.fromHtml(strTips));
            forceRewardToast.setGravity(Gravity.CENTER, 0, 0);
            forceRewardToast.setView(view);
            forceRewardToast.setDuration(Toast.LENGTH_LONG);
            forceRewardToast.show();

            TrackerReporter.reportEvent("click_daily_reward_dialog_video", new HashMap<>());
        } catch (Exception e) {

        }
    }

    // 显示答题异常弹窗
    public static void showAnswerExceptionDialog(final Context context, String errorMsg, AnswerCallback callback) {
        // An error sound plays before the dialog is built. The dialog is full-screen and cannot be
        // cancelled, and its one button dismisses it and reports onContinue(true).
        TrackerReporter.reportEvent("b_show_exception_dialog", null);
        AudioPlayer.getInstance().playRawResource(context, R.raw.error);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout_2);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        TextView tvStrTitleInfo = dialog.findViewById(R.id.tv_strTitleInfo);
        // Without an error message the layout's own title text stays in place.
        if (!TextUtils.isEmpty(errorMsg)) {

            tvStrTitleInfo.setText(errorMsg);

        }

        TextView ibWatchAd = dialog.findViewById(R.id.ib_watch_ad);
        ibWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (callback != null) {
                    callback.onContinue(true);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 显示回答错误弹窗
    public static void showAnswerErrorDialog(final Context context, final AnswerEntity answerEntity, final String questionId, AnswerCallback callback) {
        // The wrong-answer dialog measures how long it stays open. Its layout depends on
        // dialogType: type 2 offers only a next-question action, and the other types offer a
        // countdown next button and a revive ad. Leaving without reviving reports
        // onContinue(false) unless a forced ad runs first.
        AppLogger.debug("", "showAnswerErrorDialog ConfigFromServer.reward_toast_flag " + AppConfig.rewardToastFlag);
        // The show time is captured here and subtracted in the dismiss listener to report the stay
        // duration.
        final long startDialogTimeShowAnswerError = System.currentTimeMillis();
        TrackerReporter.reportEvent("b_fail_dialog_show", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout);


        ((TitleView) dialog.findViewById(R.id.title_view)).hideLevelLayout();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);

        TextView tvTotalMoney = dialog.findViewById(R.id.tv_total_money);


        // The same wallet total as the right-answer dialog: coins divided by 100000, rounded
        // half-up to two decimals, plus the cash balance.
        double leftCash = new BigDecimal(AdManager.getInstance().getCoinCount() / 100000.0f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();


        leftCash = (leftCash + AdManager.getInstance().getCashBalance());

        String strLeftCash = String.format("", leftCash);

        tvTotalMoney.setText(strLeftCash);


        dialog.findViewById(R.id.iv_paird_end).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.VISIBLE);
        TextView tvNextRewardNum = dialog.findViewById(R.id.next_reward_num);
        TextView tvNextMusic = dialog.findViewById(R.id.tv_next_music);
        TextView tvNextAd = dialog.findViewById(R.id.ib_watch_ad);
        // dialogType 2 hides the streak-end image, the countdown button, the reward line and the
        // prompt, and restyles the ad button as next question. In that mode all navigation goes
        // through tvNextAd.
        if (answerEntity.getDialog_info().getDialogType() == 2) {
            dialog.findViewById(R.id.iv_paird_end).setVisibility(View.GONE);
            tvNextMusic.setVisibility(View.GONE);
            tvNextRewardNum.setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
            tvNextAd.setBackgroundResource(R.drawable.next_question);
        }

        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrMessageInfo())) {
            tvNextRewardNum.setText(Html.fromHtml(answerEntity.getDialog_info().getStrMessageInfo()));
        }

        if (answerEntity.getDialog_info().getDialogType() == 2) {
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.VISIBLE);
        }


        tvNextAd.setVisibility(View.VISIBLE);

        // This resets the counter that is shared with showAnswerRightDialog, so the two countdowns
        // affect each other if both dialogs are open.
        countdownSeconds = 3;

        tvNextMusic.setText(String.format("", countdownSeconds));

        // The ticker counts 3, 2, 1 and 0 like the one on the right-answer dialog, swaps in the
        // server button text at 0, and then goes quiet. It is cancelled on dismiss or when
        // submitTimeFlag skips the countdown.
        CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countdownSeconds < 0) {
                    return;
                }


                tvNextMusic.setText(String.format("", countdownSeconds));
                if (countdownSeconds == 0 && !TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                    tvNextMusic.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {

            }
        };

        timer.start();
        if (!Objects.equals(AppConfig.submitTimeFlag, "")) {

            countdownSeconds = 0;
            timer.cancel();
            if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                tvNextMusic.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
            }
        }


        // Besides stopping the ticker, the dismiss reports the stay time in milliseconds with type
        // error. For example, 4.2 seconds are sent as "4200".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (null != timer) {
                    timer.cancel();
                }

                long stayMillis = System.currentTimeMillis() - startDialogTimeShowAnswerError;
                Map<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(stayMillis));
                params.put("type", "error");
                TrackerReporter.reportEvent("u_stay_time", params);

            }
        });


        // This button exists only outside type 2. It is locked while the counter is positive, and
        // then it either runs a forced ad without the win toast or reports onContinue(false).
        tvNextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (countdownSeconds > 0) return;

                dialog.dismiss();
                if (answerEntity.getDialog_info().getForce_video() == 1) {
                    showForceAdReward(answerEntity, false, callback);
                } else if (callback != null) {
                    callback.onContinue(false);
                }

            }
        });

        // In type 2 this acts as next question, with the same forced-ad rule. In the other types
        // it reports the failure and plays a reward ad: a granted reward calls onRevive, a skipped
        // one shows a toast and reports onContinue(false), and closing the ad also reports
        // onContinue(false).
        tvNextAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                if (answerEntity.getDialog_info().getDialogType() == 2) {
                    TrackerReporter.reportEvent("b_click_error_next", null);

                    if (answerEntity.getDialog_info().getForce_video() == 1) {
                        showForceAdReward(answerEntity, false, callback);
                    } else if (callback != null) {
                        callback.onContinue(false);
                    }

                } else {
                    TrackerReporter.reportEvent("b_click_ad_error", null);
                    AnswerReporter.reportFailure(answerEntity.getGame_level(), answerEntity.getQuestion_id(), answerEntity.getMusic_id(), questionId);
                    AdLoader.getInstance().loadAd(new AdLoader.AdCallback() {

                        @Override
                        public void onRewardResult(String adType, boolean isReward, int adRewardNum) {
                            AppLogger.debug("DialogHelper", "showAnswerErrorDialog onReward");
                            if (!isReward) {
                                ToastUtils.showToast(BaseApplication.getHostContext(), "跳过视频,复活失败", Toast.LENGTH_LONG);
                                if (null != callback) {
                                    callback.onContinue(false);
                                }
                            } else {

                                if (null != callback) {
                                    callback.onRevive();
                                }
                            }
                        }

                        @Override
                        public void onClosed(String adType) {
                            if (null != callback) {
                                callback.onContinue(false);
                            }
                        }

                        @Override
                        public void onAdShow(String adType) {

                        }

                        @Override
                        public void onAdClick(String adType) {

                        }
                    }, AdLoader.getRewardSlotId(), null);
                }

            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.show();
    }

    /**
     * The null check guards only the analytics parameter. getReward and getDialog_info below are
     * read unconditionally, so answerEntity must not be null.
     */
    public static void showTaskRewardDialog(final Context context, final AnswerEntity answerEntity, final String dialogType) {
        AppLogger.debug("", "showTaskRewardDialog  answerEntity " + answerEntity);


        if (answerEntity != null && answerEntity.getAd_reward_info() != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
            TrackerReporter.reportEvent("b_show_task_dialog", param);
        } else {
            TrackerReporter.reportEvent("b_show_task_dialog", null);
        }


        // The same reward is kept as a truncated coin count and as a cash amount. The reward type
        // then zeroes one of them. For example, gold 120 gives coin 120 and cash 0, so the label
        // is "+120". Cash 0.3 gives coin 0, so the formatted cash is used.
        int rewardCoin = (int) answerEntity.getReward();
        double rewardCash = answerEntity.getReward();


        String content = String.format("", rewardCash);
        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            rewardCoin = 0;
        } else {
            rewardCash = 0;
        }

        if (rewardCash == 0) {
            content = "+" + rewardCoin + "";
        } else if (rewardCoin == 0) {
            content = "+" + content + "";
        } else {
            content = "+" + rewardCoin + "" + content + "";
        }


        AudioPlayer.getInstance().playRawResource(context, R.raw.right);
        // currentAnswer must be set before showRewardAdDialog runs, because that method reads its
        // dialog type when it styles the fail variant.
        currentAnswer = answerEntity;
        // Both listener paths dismiss the shared rewardDialog. The reward button then continues
        // the answer flow through AnswerFlowHelper, while close only dismisses.
        DialogHelper.showRewardAdDialog(context, content, "", dialogType, new RewardListener() {
            @Override
            public void onRewardClick() {

                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }

                AnswerFlowHelper.proceed(context, answerEntity, dialogType);
            }

            @Override
            public void onClose() {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
            }

        });


    }

    // 新的提现引导
    public static void showNewWithdrawGuideDialog(Context context) {
        // Full-width guide anchored to the top. It shows the wallet total inside get_reward_text_7
        // with the amount highlighted at 16sp. Close and go both dismiss and report, and go also
        // opens key_my_page.
        TrackerReporter.reportEvent("b_show_new_withdraw_guide", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.withdraw_guide_dialog);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);


        dialogWindow.setGravity(Gravity.TOP);
        TextView right = dialog.findViewById(R.id.right);
        ImageView left = dialog.findViewById(R.id.left);

        TextView content = dialog.findViewById(R.id.content);
        // The wallet total is coins divided by 100000, rounded half-up to two decimals, plus the
        // cash balance. For example, 50000 coins and 1.2 cash give 1.70.
        double leftCash = new BigDecimal(AdManager.getInstance().getCoinCount() / 100000.0f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();


        Double totalCash = AdManager.getInstance().getCashBalance() + leftCash;

        String message;
        String strWithdrawAll;
        strWithdrawAll = String.format("", totalCash);
        message = String.format(content.getResources().getString(R.string.get_reward_text_7), strWithdrawAll);
        ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
        items.add(new TextSpanHelper.SpanItem("" + String.format("", totalCash), DisplayUtils.sp2px(context, 16), Color.parseColor(""), true));
        Spannable spannable = TextSpanHelper.buildSpannable(context, message, items);

        content.setText(spannable);

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrackerReporter.reportEvent("u_click_withdraw_close", null);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrackerReporter.reportEvent("b_withdraw_guide_click", null);
                PageNavigator.navigateTo("key_my_page");
            }
        });


        AppConfig.guideOptimizeFlag.equals("");

        dialog.show();
    }

    /**
     * Loads the guide image from AppConfig.guideNewsImg, with guide_default_img as placeholder and
     * fallback. It highlights AppConfig.firstTask at 40sp in the tip and forwards the dismiss to
     * the caller's listener, if one is given.
     */
    public static void showNewUserGuideDialog(Context context, final DialogInterface.OnDismissListener listener) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        TrackerReporter.reportEvent("u_show_new_guid", null);
        dialog.setContentView(R.layout.guide_new_user_dialog2);
        ImageView iv = dialog.findViewById(R.id.first_task_url);
        ImageLoader.loadImage(iv, AppConfig.guideNewsImg, R.drawable.guide_default_img);
        TextView tv = dialog.findViewById(R.id.tv_task_guide);
        String message = String.format(context.getString(R.string.new_guide_tips), " " + AppConfig.firstTask + " ");
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem(AppConfig.firstTask + " ", DisplayUtils.sp2px(context, 40), Color.parseColor(""), true));
            Spannable spannable = TextSpanHelper.buildSpannable(context, message, items);
            tv.setText(spannable);
        } catch (Exception e) {
            tv.setText(message);
        }


        dialog.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerReporter.reportEvent("u_click_new_guid", null);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface v) {
                if (null != listener) {
                    listener.onDismiss(v);
                }
            }
        });
        dialog.show();
        // These flags are set after show but still apply to later back presses and outside
        // touches, so the guide closes only through its button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Parses the data object of an ad-reward response into an AnswerEntity and shows its desc and
     * title in a short centered toast. A missing data object or a dead current activity means no
     * toast, and every exception is swallowed.
     */
    public static void showAdVideoRewardToast(String response) {
        try {
            org.json.JSONObject obj = new org.json.JSONObject(response);
            AnswerEntity answerEntity = new Gson().fromJson(obj.optJSONObject("data").toString(), AnswerEntity.class);
            if (answerEntity == null) {
                return;
            }
            if (ActivityStack.getInstance().getCurrentActivity() != null
                    && !ActivityStack.getInstance().getCurrentActivity().isDestroyed()
                    && !ActivityStack.getInstance().getCurrentActivity().isFinishing()) {
                Toast rewardToast = new Toast(BaseApplication.getContext());
                View view = LayoutInflater.from(ActivityStack.getInstance().getCurrentActivity()).inflate(R.layout.toast_ad_video_reward, null);
                ((TextView) view.findViewById(R.id.tv_desc)).setText(answerEntity.getDesc());
                ((TextView) view.findViewById(R.id.tv_reward_gold)).setText(answerEntity.getDialog_info().getStrTitleInfo());
                rewardToast.setGravity(Gravity.CENTER, 0, 0);
                rewardToast.setView(view);
                rewardToast.setDuration(Toast.LENGTH_SHORT);
                rewardToast.show();
                TrackerReporter.reportEvent("click_daily_reward_dialog_video", new HashMap<>());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returned without being shown. The OK button opens the app's system settings page through
     * PermissionUtils and then dismisses. Close only dismisses, and back cannot cancel the dialog.
     */
    public static Dialog createPermissionNeverAskDialog(Context context, String content) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_permission_never_ask);
        dialog.setCancelable(false);
        TextView tvContent = dialog.findViewById(R.id.tv_permisstion_content);
        TextView btnClose = dialog.findViewById(R.id.btn_close);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppSettings(context);
                dialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Returned unshown. OK only reports and dismisses. Cancel reports and calls listener.onCancel
     * but does not dismiss, so the listener decides whether the dialog closes.
     */
    public static Dialog createInfoProtectedDialog(Context context, InfoProtectedListener listener) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_open_info_protected_layout);
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerReporter.reportEvent("b_click_enter", TrackParams.buildParams(null, null, null, null, null));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerReporter.reportEvent("b_click_cancel", TrackParams.buildParams(null, null, null, null, null));
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        TextView description = dialog.findViewById(R.id.dialog_description3);
        // The description is assembled by appending the lead text, the agreement link, the joining
        // word and the user-policy link. Each link span covers its whole piece.
        SpannableString descText = new SpannableString(context.getResources().getString(R.string.info_protected_desc3));
        SpannableString andText = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString agreementText = new SpannableString(context.getResources()
                .getString(R.string.info_protected_agreement_1));
        // Clicking opens the agreement page in WebViewActivity. The intent hook adds from, title
        // and a dark-title flag before launch.
        agreementText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("PolicyLink", "close openPop " + PolicyUrls.getAgreementUrl());
                WebViewActivity.startWebViewActivity(context, PolicyUrls.getAgreementUrl(), new WebViewActivity.OnIntentListener() {
                    @Override
                    public void onIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            // updateDrawState recolors the link and removes the default underline each time the
            // span is drawn.
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor(""));
                paint.setUnderlineText(false);
            }
        }, 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString userText = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("PolicyLink", "close openPop " + PolicyUrls.getUserPolicyUrl());
                WebViewActivity.startWebViewActivity(context, PolicyUrls.getUserPolicyUrl(), new WebViewActivity.OnIntentListener() {
                    @Override
                    public void onIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor(""));
                paint.setUnderlineText(false);
            }
        }, 0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.append(descText);
        description.append(agreementText);
        description.append(andText);
        description.append(userText);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // 屏蔽长按，避免弹出文本选择
        description.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Empty content or desc hides its view. An icon shows only for a resource id other than 0 and
     * -1. Each button dismisses the dialog before notifying buttonListener. The dialog is shown
     * and also returned so callers can dismiss it.
     */
    public static Dialog showLeftRightButtonDialog(Context context, String content, String desc, String leftText, String rightText, int iconRes,
                                                   DialogInterface.OnDismissListener listener, DialogButtonListener buttonListener) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);
        TextView tvContent = dialog.findViewById(R.id.content_text);
        TextView btnLeft = dialog.findViewById(R.id.btn_left);
        TextView btnRight = dialog.findViewById(R.id.btn_right);
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        TextView tvDesc = dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        }
        ImageView icon = dialog.findViewById(R.id.icon);
        if (iconRes != -1 && iconRes != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (listener != null) {
            // The listener is attached only when one is given, so a null listener never replaces
            // an existing one.
            dialog.setOnDismissListener(listener);
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Offers to exchange the coin balance for cash in whole thousands of coins. Confirming posts
     * the amount. Success refreshes user info and shows a success toast, and failure or an error
     * shows the server message in the fail format.
     */
    public static Dialog showBalanceGoCashDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);
        TextView right = dialog.findViewById(R.id.right);
        TextView content = dialog.findViewById(R.id.content);
        TextView content2 = dialog.findViewById(R.id.content_2);
        // 只兑换整千的金币
        long exchangeCoin = AdManager.getInstance().getCoinCount() / 1000L * 1000L;
        // For example, 12345 coins become 12000. With a coinRate of 10000 that is 1.2 cash, and
        // the same number is the highlighted piece of the first line.
        double exchangeCash = (double) exchangeCoin / AdManager.getInstance().coinRate;
        String message = String.format(content.getResources().getString(R.string.go_cash_text_1), "" + exchangeCash);
        String message2 = String.format(content.getResources().getString(R.string.go_cash_text_2), "" + exchangeCoin);
        String strCash = "" + exchangeCash;
        ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
        items.add(new TextSpanHelper.SpanItem(strCash, DisplayUtils.sp2px(context, 20), Color.parseColor(""), true));
        content.setText(TextSpanHelper.buildSpannable(context, message, items));
        content2.setText(message2);
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The request sends exactly the exchangeCoin computed when the dialog opened, even
                // if the balance has changed since then.
                RetrofitHttpManager.post("https://api.example/behaviors/gold_coin_exchange")
                        .params("", AdManager.getInstance().getToken()).params("amount", "" + exchangeCoin).execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        AppLogger.debug("flashCoinExchange----------", response);
                        try {
                            org.json.JSONObject obj = new org.json.JSONObject(response);
                            String msg = obj.optString("message");
                            if (obj.optInt("code") == 1) {
                                AdManager.getInstance().refreshUserInfo();
                                Toast.makeText(context.getApplicationContext(),
                                        context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(),
                                        String.format(context.getString(R.string.flash_coin_exchange_fail), msg), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(context.getApplicationContext(),
                                String.format(context.getString(R.string.flash_coin_exchange_fail), e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The null check covers only the analytics event. getTitle and getContent below are read
     * unconditionally, so entity must not be null. The layout is shared with the withdraw guide,
     * with the unit view hidden.
     */
    public static Dialog showWithdrawSuccessDialog(Context context, WithdrawSuccessEntity entity) {
        if (entity != null) {
            String money = "" + entity.getCash_num();
            HashMap<String, String> param = new HashMap<>();
            param.put("money", money);
            TrackerReporter.reportEvent("u_show_withdraw_success_dialog", param);
        }
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);
        dialog.findViewById(R.id.tv_reward_cash_unit).setVisibility(View.GONE);
        TextView right = dialog.findViewById(R.id.right);
        TextView content = dialog.findViewById(R.id.content);
        String title = entity.getTitle();
        ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
        items.add(new TextSpanHelper.SpanItem("" + entity.getCash_num(), DisplayUtils.sp2px(context, 20), Color.parseColor(""), true));
        content.setText(TextSpanHelper.buildSpannable(context, title, items));
        TextView content2 = dialog.findViewById(R.id.content_2);
        String message2 = entity.getContent();
        // next_level is highlighted only when its text occurs in the content. For example, level 5
        // is styled in a sentence containing 5, and otherwise the content is shown plain.
        if (message2.contains("" + entity.getNext_level())) {
            ArrayList<TextSpanHelper.SpanItem> items2 = new ArrayList<>();
            items2.add(new TextSpanHelper.SpanItem("" + entity.getNext_level(), DisplayUtils.sp2px(context, 20), Color.parseColor(""), true));
            content2.setText(TextSpanHelper.buildSpannable(context, message2, items2));
        } else {
            content2.setText(message2);
        }
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates first and then dismisses, so the answer page is requested while the
                // dialog is still up.
                PageNavigator.navigateTo("key_answer_page");
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The consent box starts unchecked. Pressing login without it opens the confirmation dialog
     * instead. With it checked, an auth request for snsapi_userinfo is sent and a toast appears if
     * sending fails. The dialog is shown only when no user is logged in, but it is returned in
     * both cases.
     */
    public static Dialog showWxLoginDialog(Context context) {
        TrackerReporter.reportEvent("login_dialog_show", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_dialog);
        if (AppConfig.wxTipsFlag == 1) {
            dialog.findViewById(R.id.wx_tips).setVisibility(View.GONE);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // A one-element array lets the click listeners flip the flag, because anonymous classes
        // can only capture effectively final locals.
        boolean[] checked = {false};
        ImageView checkBox = dialog.findViewById(R.id.check_box);
        checkBox.setVisibility(View.VISIBLE);
        checked[0] = false;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XOR with true toggles the flag, and the image follows the new value.
                checked[0] ^= true;
                if (checked[0]) {
                    checkBox.setImageResource(R.drawable.login_check_select);
                } else {
                    checkBox.setImageResource(R.drawable.login_check_normal);
                }
            }
        });
        dialog.findViewById(R.id.ib_wx_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 未勾选协议时先弹出协议确认弹窗
                if (!checked[0]) {
                    // The login dialog is already dismissed, and the confirmation dialog takes
                    // over. Its cancel button opens a new login dialog with the box unchecked
                    // again.
                    DialogHelper.showWxLoginCheckDialog(context);
                    return;
                }
                TrackerReporter.reportEvent("login_dialog_wx_click", null);
                AppLogger.debug("WXTest", "dialog show");
                LoginHelper.loginType = "login_weChat";
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // Appending the current time makes the state different for each request, so a
                // response can be matched to the request that caused it.
                req.state = "state" + System.currentTimeMillis();
                if (!new WxApiHelper(context).getApi().sendReq(req)) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        setupLoginProtocolText(context, dialog.findViewById(R.id.tv_user_rules));
        // A freshly created dialog is never showing yet, so in practice the login state alone
        // decides whether it appears.
        if (!dialog.isShowing() && !AdManager.getInstance().isLoggedIn()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Asks the user to accept the two policies. Cancel reopens the login dialog. OK sends the same
     * auth request as a checked login, recording the same event and setting LoginHelper.loginType.
     */
    private static void showWxLoginCheckDialog(Context context) {
        TrackerReporter.reportEvent("login_dialog_check_show", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_check_dialog);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        SpannableString andText = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString agreementText = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        agreementText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("PolicyLink", "close openPop");
                WebViewActivity.startWebViewActivity(context, PolicyUrls.getAgreementUrl(), new WebViewActivity.OnIntentListener() {
                    @Override
                    public void onIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor(""));
                paint.setUnderlineText(false);
            }
        }, 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString userText = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("PolicyLink", "close openPop");
                WebViewActivity.startWebViewActivity(context, PolicyUrls.getUserPolicyUrl(), new WebViewActivity.OnIntentListener() {
                    @Override
                    public void onIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor("#fffa6400"));
                paint.setUnderlineText(false);
            }
        }, 0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The title only gets the links appended after its layout text, and LinkMovementMethod
        // makes the spans clickable.
        tvTitle.append(agreementText);
        tvTitle.append(andText);
        tvTitle.append(userText);
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
        // Consuming the long click prevents text selection from starting on the link text.
        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        dialog.findViewById(R.id.lay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogHelper.showWxLoginDialog(context);
            }
        });
        dialog.findViewById(R.id.lay_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrackerReporter.reportEvent("login_dialog_wx_click", null);
                AppLogger.debug("WXTest", "dialog show");
                LoginHelper.loginType = "login_weChat";
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                if (!new WxApiHelper(context).getApi().sendReq(req)) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Appends the lead text and the two policy links to the given view. Calling it twice on the
     * same view would append the text twice, because append never clears.
     */
    private static void setupLoginProtocolText(Context context, TextView textView) {
        SpannableString descText = new SpannableString(context.getResources().getString(R.string.login_protected_desc));
        SpannableString andText = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString agreementText = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        agreementText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("PolicyLink", "close openPop");
                WebViewActivity.startWebViewActivity(context, PolicyUrls.getAgreementUrl(), new WebViewActivity.OnIntentListener() {
                    @Override
                    public void onIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor(""));
                paint.setUnderlineText(false);
            }
        }, 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString userText = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("PolicyLink", "close openPop");
                WebViewActivity.startWebViewActivity(context, PolicyUrls.getUserPolicyUrl(), new WebViewActivity.OnIntentListener() {
                    @Override
                    public void onIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor("#fffa6400"));
                paint.setUnderlineText(false);
            }
        }, 0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(descText);
        textView.append(agreementText);
        textView.append(andText);
        textView.append(userText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Returned unshown and not cancelable by an outside touch. The first line picks the cash or
     * coin format by rewardType and highlights rewardNum at 23sp. The second line formats nextTips
     * but highlights rewardNum. Only the cancel view is wired, and it just dismisses.
     */
    public static Dialog createWithdraw3SuccessDialog(Context context, String rewardType, String rewardNum, String nextTips, DialogInterface.OnDismissListener listener) {
        TrackerReporter.reportEvent("b_go_draw_dialog2", new HashMap<>());
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw3_success);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);
        TextView title1 = dialog.findViewById(R.id.withdraw_money_title1);
        TextView title2 = dialog.findViewById(R.id.withdraw_money_title2);
        String message = String.format(rewardType.equals("cash") ? context.getResources().getString(R.string.reward_cash)
                : context.getResources().getString(R.string.reward_coin), rewardNum);
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem(rewardNum, DisplayUtils.sp2px(context, 23), Color.parseColor(""), true));
            title1.setText(TextSpanHelper.buildSpannable(context, message, items));
        } catch (Exception e) {
            title1.setText(message);
        }
        String message2 = String.format(context.getResources().getString(R.string.paly_game_next_tips), nextTips);
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem(rewardNum, DisplayUtils.sp2px(context, 23), Color.parseColor(""), true));
            title2.setText(TextSpanHelper.buildSpannable(context, message2, items));
        } catch (Exception e) {
            title2.setText(message2);
        }
        dialog.setCanceledOnTouchOutside(false);
        // The caller's listener replaces any dismiss listener. Passing null leaves the dialog
        // without one.
        dialog.setOnDismissListener(listener);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Same text building as the third variant, except that the second line highlights nextTips at
     * 16sp. Left only dismisses, while cancel dismisses and navigates to key_answer_page.
     */
    public static Dialog createWithdraw2SuccessDialog(Context context, String rewardType, String rewardNum, String nextTips, DialogInterface.OnDismissListener listener) {
        TrackerReporter.reportEvent("b_go_draw_dialog2", new HashMap<>());
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw2_success);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);
        TextView title1 = dialog.findViewById(R.id.withdraw_money_title1);
        TextView title2 = dialog.findViewById(R.id.withdraw_money_title2);
        String message = String.format(rewardType.equals("cash") ? context.getResources().getString(R.string.reward_cash)
                : context.getResources().getString(R.string.reward_coin), rewardNum);
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem(rewardNum, DisplayUtils.sp2px(context, 23), Color.parseColor(""), true));
            title1.setText(TextSpanHelper.buildSpannable(context, message, items));
        } catch (Exception e) {
            title1.setText(message);
        }
        String message2 = String.format(context.getResources().getString(R.string.paly_game_next_tips), nextTips);
        try {
            ArrayList<TextSpanHelper.SpanItem> items = new ArrayList<>();
            items.add(new TextSpanHelper.SpanItem(nextTips, DisplayUtils.sp2px(context, 16), Color.parseColor(""), true));
            title2.setText(TextSpanHelper.buildSpannable(context, message2, items));
        } catch (Exception e) {
            title2.setText(message2);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PageNavigator.navigateTo("key_answer_page");
            }
        });
        return dialog;
    }

    /**
     * The title is the tip text followed by money in red and a unit piece. Confirm checks the cash
     * balance against money, then either withdraws directly or opens the withdraw page. money must
     * parse as a double, or the click throws.
     */
    public static Dialog createWithdraw1SuccessDialog(Context context, String money, int type, DialogInterface.OnDismissListener listener) {
        TrackerReporter.reportEvent("b_go_draw_dialog1", new HashMap<>());
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw1_success);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.TOP);
        TextView title = dialog.findViewById(R.id.withdraw_money_title);
        SpannableString tipsText = new SpannableString(context.getResources().getString(R.string.with_draw_tips) + " ");
        SpannableString moneyText = new SpannableString(money + " ");
        SpannableString unitText = new SpannableString("");
        moneyText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0,
                moneyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.append(tipsText);
        title.append(moneyText);
        title.append(unitText);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TrackerReporter.reportEvent("b_go_draw_withdraw", new HashMap<>());
                // A balance below the amount shows a toast and stops, so neither withdraw path
                // runs.
                if (AdManager.getInstance().getCashBalance() < Double.parseDouble(money)) {
                    Toast.makeText(BaseApplication.getContext(), "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 1元及以下直接提现，否则进入微信提现页
                if (Double.parseDouble(money) <= 1.0) {
                    // For example, money "0.3" withdraws 0.3 directly with the tag
                    // draw_extract_0.3. Money "5" opens WxWithdrawActivity with the fee notice
                    // instead.
                    WithdrawHelper.withdraw(ActivityStack.getInstance().getCurrentActivity(), Double.parseDouble(money), "draw_extract_" + money);
                } else {
                    WxWithdrawActivity.enterWithdrawActivity(ActivityStack.getInstance().getCurrentActivity(), money,
                            "温馨提示：按照国家相关规定，您的提现收入将被征收20%的手续费。");
                }
            }
        });
        dialog.setOnDismissListener(listener);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerReporter.reportEvent("b_go_draw_withdraw_cancel", new HashMap<>());
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The context must be an Activity, because it is cast to read the display. The new dialog
     * replaces the static rewardDialog and its context, which the refresh methods and
     * showTaskRewardDialog's listener later use. dialogType picks icons and colors, and a
     * four-count ticker enables the close controls after about three seconds.
     */
    public static void showRewardAdDialog(Context context, String rewardText, String strTitleInfo, String dialogType, RewardListener rewardListener) {

        AppLogger.info("showRewardAdDialog strTitleInfo " + strTitleInfo);

        rewardDialogContext = context;

        HashMap<String, String> param = new HashMap<>();
        param.put("dialogType", dialogType);
        TrackerReporter.reportEvent("b_show_reward_dialog", param);

        int[] secondsLeft = {4};

        rewardDialog = new Dialog(context, R.style.BaseDialog);
        rewardDialog.setContentView(R.layout.lottery_popwindow);
        rewardDialog.setCanceledOnTouchOutside(false);
        rewardDialog.setCancelable(false);

        Window window = rewardDialog.getWindow();
        window.setWindowAnimations(R.style.BaseDialog);
        window.setContentView(R.layout.lottery_popwindow);
        window.setBackgroundDrawable(new BitmapDrawable());

        //获得Activity的尺寸

        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        // The window is first sized to the display's width and height and then set to
        // MATCH_PARENT. The second write wins, so the dialog fills its window.
        WindowManager.LayoutParams dialogParams = rewardDialog.getWindow().getAttributes();  //获取对话框当前的参数值

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  //增加沉浸式状态栏
        int height = d.getHeight();
        int width = d.getWidth();
        dialogParams.height = height;  // 高度设置为屏幕
        dialogParams.width = width; //宽度设置为屏幕

        rewardDialog.getWindow().setAttributes(dialogParams);

        Window dialogWindow = rewardDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);


        // The dialog is shown before its views are looked up and before any listener is bound. The
        // feed ad and ticker below therefore start while it is visible.
        if (rewardDialog != null && !rewardDialog.isShowing()) {
            rewardDialog.show();
        }


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        // screenWidth and rewardDialogWidth are kept in static fields. The dialog width is the
        // screen width minus 20px and is used for the ad sizes below.
        rewardDialogWidth = screenWidth - 20;


        TextView dialogNext = rewardDialog.findViewById(R.id.go_next);
        TextView tvDesc = rewardDialog.findViewById(R.id.desc);
        RelativeLayout goWallet = rewardDialog.findViewById(R.id.go_wallet);
        TextView tvTime = rewardDialog.findViewById(R.id.tv_time);
        ImageView closeImg = rewardDialog.findViewById(R.id.close_img);
        TextView tvDescTips = rewardDialog.findViewById(R.id.desc_tips2);


        ImageView img = rewardDialog.findViewById(R.id.img_type);
        ImageView imgRun = rewardDialog.findViewById(R.id.img_run);
        ImageView play = rewardDialog.findViewById(R.id.play_img);
        TextView desc = rewardDialog.findViewById(R.id.desc);
        imgRun.setBackgroundResource(R.drawable.round_img);
        goWallet.setBackgroundResource(R.drawable.btn_look_video);
        desc.setTextColor(context.getResources().getColor(R.color.color_FFE085));

        dialogNext.setText("看视频3-5倍奖励");


        if (StringUtils.isNotEmpty(strTitleInfo)) {
            tvDescTips.setVisibility(View.VISIBLE);
            tvDescTips.setText(strTitleInfo);
        } else {
            tvDescTips.setVisibility(View.GONE);
        }
        // guagua and red packet share the reward icon, task and success each have their own, and
        // fail also switches the light, button and text color.
        if (dialogType.equals(guaguaDialogTag) || dialogType.equals(redPackDialogTag)) {
            img.setBackgroundResource(R.drawable.reward_dialog_icon);
        } else if (dialogType.equals(taskDialogTag)) {
            img.setBackgroundResource(R.drawable.task_dialog_icon);
        } else if (dialogType.equals(successDialogTag)) {
            img.setBackgroundResource(R.drawable.answer_dialog_icon);
        } else if (dialogType.equals(failDialogTag)) {
            img.setBackgroundResource(R.drawable.answer_fail_icon);
            imgRun.setBackgroundResource(R.drawable.fail_light);
            goWallet.setBackgroundResource(R.drawable.dialog_btn_fail);
            desc.setTextColor(context.getResources().getColor(R.color.white));
            dialogNext.setText("");

            // This reads the currentAnswer set by showTaskRewardDialog. For a type 2 fail, the
            // play icon, timer and close image are hidden, so the main button is the only action
            // left.
            if (currentAnswer != null && currentAnswer.getDialog_info().getDialogType() == 2) {
                play.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                closeImg.setVisibility(View.GONE);
                dialogNext.setText("");
            }

        }


        RelativeLayout adImgLayout = rewardDialog.findViewById(R.id.ad_img);
        LinearLayout linearLayout = rewardDialog.findViewById(R.id.ad_view);


        // The ad area keeps a 33:25 aspect ratio. For example, a 1080px screen gives a width of
        // 1060 and a height of 1060 × 25 / 33 = 803px.
        int adHeight = rewardDialogWidth * 25 / 33;

        int heightBeyondWidth = outMetrics.heightPixels - outMetrics.widthPixels;


        // Only when the screen is less than 750px taller than it is wide is the ad view forced to
        // that size with 40px side margins. For example, 1280 × 720 gives 560 and is resized,
        // while 2340 × 1080 gives 1260 and keeps the layout size.
        if (heightBeyondWidth < 750) {
            RelativeLayout.LayoutParams rAdParams = new RelativeLayout.LayoutParams(rewardDialogWidth, adHeight);
            rAdParams.rightMargin = 40;
            rAdParams.leftMargin = 40;

            linearLayout.setLayoutParams(rAdParams);
        }

        // The image frame is 23px shorter than the ad area. It sits below the content view with
        // 20dp side margins converted to pixels.
        adHeight -= 23;
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(rewardDialogWidth, adHeight);
        relParams.addRule(RelativeLayout.BELOW, R.id.content);
        relParams.rightMargin = relParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        adImgLayout.setLayoutParams(relParams);


        // A feed ad is requested only when the ad container is visible. Load errors are ignored
        // and an empty result is dropped, so the container keeps its layout contents in those
        // cases.
        if (linearLayout.getVisibility() == View.VISIBLE) {
            AdLoader.getInstance().loadFeedAd(new UnionFeedAd.UnionFeedAdListener() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onLoad(List<UnionFeedAd> list) {
                    if (list == null || list.isEmpty() || list.get(0) == null) {
                        return;
                    }
                    UnionFeedAd feedAd = list.get(0);

                    // The first ad's view replaces whatever the container held before it is
                    // rendered. Choosing dislike hides the whole image frame but keeps its space.
                    linearLayout.removeAllViews();
                    linearLayout.addView(feedAd.getView());

                    HashMap<String, String> param = new HashMap<>();
                    param.put("dialogType", "answer");

                    TrackerReporter.reportEvent("b_show_reward_img", param);

                    feedAd.render();

                    feedAd.setDislikeCallback(new UnionFeedAd.DislikeCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onSelected(int i, String s, boolean b) {
                            Log.d("DialogHelper", "onSelected:" + i + "" + s);
                            adImgLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onRefuse() {

                        }
                    });
                    TrackerReporter.reportEvent("", TrackParams.buildParams(null, null, null, null, null));

                }
            });


        }


        // One full turn every 2 seconds around the view's center, repeated forever. It keeps
        // running until the dialog and its views go away.
        Animation operatingAnim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setFillAfter(true);
        operatingAnim.setDuration(2000);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        imgRun.startAnimation(operatingAnim);
        // The reward text is read as HTML through HtmlUtils with a custom tag handler, so callers
        // may pass markup such as the "+120" label from showTaskRewardDialog.
        tvDesc.setText(HtmlUtils.parse(rewardText, new HtmlTagHandler()));

        // isFastClick filters rapid repeat taps, so one press reports one click event and one
        // onRewardClick.
        goWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("dialogType", dialogType);
                    TrackerReporter.reportEvent("b_click_reward_btn", param);
                    if (rewardListener != null) {
                        rewardListener.onRewardClick();
                    }
                }
            }
        });

        // secondsLeft starts at 4, so this always runs and clears the time label before the first
        // tick.
        if (secondsLeft[0] >= 3) {
            tvTime.setText("");
        }


        // The first tick fires right after start and counts 4 to 3. The labels 3, 2 and 1 follow
        // about a second apart, and at 0 the close controls are set up by dialog type, both close
        // paths are wired and the ticker stops itself.
        CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft[0]--;
                if (secondsLeft[0] > 0) {

                    tvTime.setText(secondsLeft[0] + "");
                } else {
                    tvTime.setText("");
                    // Reward, red packet and task dialogs show the close image. Success relabels
                    // the time text as a claim-and-next action and hides the image. Fail only
                    // hides the image.
                    if (dialogType.equals(guaguaDialogTag) || dialogType.equals(redPackDialogTag) || dialogType.equals(taskDialogTag)) {
                        tvTime.setText("");
                        closeImg.setVisibility(View.VISIBLE);


                    } else if (dialogType.equals(successDialogTag)) {
                        tvTime.setText("领奖,开始下一题");
                        closeImg.setVisibility(View.GONE);

                    } else if (dialogType.equals(failDialogTag)) {
                        tvTime.setText("");
                        closeImg.setVisibility(View.GONE);
                    }
                    // Both close paths dismiss the shared rewardDialog and then call onClose.
                    // Because they are wired only here, closing is impossible before the countdown
                    // ends.
                    tvTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rewardDialog != null) {
                                rewardDialog.dismiss();
                            }
                            if (rewardListener != null) {
                                rewardListener.onClose();
                            }
                        }
                    });
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rewardDialog != null) {
                                rewardDialog.dismiss();
                            }
                            if (rewardListener != null) {
                                rewardListener.onClose();
                            }
                        }
                    });
                    // Cancelling inside onTick stops the open-ended timer once the close controls
                    // are active.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {


            }


        };

        timer.start();

        // The ticker is cancelled on dismiss so it does not keep touching views of a closed dialog
        // before the countdown ends.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            //dialog dismiss的时候，取消计时器
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != timer) {
                    timer.cancel();
                }
            }
        });

    }

    /**
     * onRewardClick is called from the main button after the fast-click filter. onClose is called
     * from the timer label or close image after the shared dialog is dismissed.
     */
    public interface RewardListener {
        void onRewardClick();

        void onClose();

    }


    /**
     * Updates the reward dialog in place after a reward is granted. It plays the success sound if
     * a context is known and returns if no reward dialog is showing. Otherwise it swaps in the
     * cached feed ad, writes the reward label, hides the main button, shows the title and rebinds
     * the timer label to close.
     */
    public static void refreshRewardDialog(int rewardCoin, double rewardCash, RewardListener rewardListener) {

        AppLogger.debug("", "refreshRewardDialog ");


        if (null != rewardDialogContext) {
            AudioPlayer.getInstance().playRawResource(rewardDialogContext, R.raw.right);
        }


        if (rewardDialog == null || !rewardDialog.isShowing()) {
            return;
        }
        TextView tvDesc = rewardDialog.findViewById(R.id.desc);
        RelativeLayout goWallet = rewardDialog.findViewById(R.id.go_wallet);
        TextView tvTime = rewardDialog.findViewById(R.id.tv_time);
        LinearLayout linearLayout = rewardDialog.findViewById(R.id.ad_view);

        TextView tvDescTips = rewardDialog.findViewById(R.id.desc_tips);
        tvDescTips.setVisibility(View.VISIBLE);

        if (linearLayout.getVisibility() == View.VISIBLE) {
            // The ad comes from AdLoader's cache, not a new request. If none is cached, the old ad
            // view stays. Each refresh reports guaguaDialog as the dialog type for the impression.
            UnionFeedAd feedAd = AdLoader.getInstance().getFeedAd();
            if (feedAd != null) {
                linearLayout.removeAllViews();

                if (feedAd.getView() != null) {
                    linearLayout.addView(feedAd.getView());
                }

                feedAd.render();
                HashMap<String, String> param = new HashMap<>();
                param.put("dialogType", guaguaDialogTag);

                TrackerReporter.reportEvent("b_show_reward_img", param);


            }

        }

        String rewardCashText = String.format("", rewardCash);

        String content;


        // For example, coin 50 and cash 0 give "+50". Coin 0 and cash 0.3 use the formatted cash.
        // When both are non-zero, the coin and cash pieces are joined.
        if (rewardCash == 0) {
            content = "+" + rewardCoin + "";
        } else if (rewardCoin == 0) {
            content = "+" + rewardCashText + "";
        } else {

            content = "+" + rewardCoin + "" + rewardCashText + "";
        }

        tvDesc.setText(content);

        goWallet.setVisibility(View.GONE);
        TextView dialogTitle = rewardDialog.findViewById(R.id.tv_title);
        if (null != dialogTitle) {
            dialogTitle.setVisibility(View.VISIBLE);
        }

        // Rebinding replaces the countdown's close handler, so a tap still dismisses and calls
        // onClose on the listener passed to this method.
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
            }
        });


    }

    /**
     * Same refresh as refreshRewardDialog, but the reward label goes into desc_tips. desc and the
     * main button become INVISIBLE rather than GONE, so the layout keeps their space.
     */
    public static void refreshRewardDialogAlt(int rewardCoin, double rewardCash, RewardListener rewardListener) {

        AppLogger.debug("", "refreshRewardDialog ");


        if (null != rewardDialogContext) {
            AudioPlayer.getInstance().playRawResource(rewardDialogContext, R.raw.right);
        }


        if (rewardDialog == null || !rewardDialog.isShowing()) {
            return;
        }
        TextView tvDesc = rewardDialog.findViewById(R.id.desc);
        RelativeLayout goWallet = rewardDialog.findViewById(R.id.go_wallet);
        TextView tvTime = rewardDialog.findViewById(R.id.tv_time);
        LinearLayout linearLayout = rewardDialog.findViewById(R.id.ad_view);

        TextView tvDescTips = rewardDialog.findViewById(R.id.desc_tips);
        tvDescTips.setVisibility(View.VISIBLE);

        if (linearLayout.getVisibility() == View.VISIBLE) {
            UnionFeedAd feedAd = AdLoader.getInstance().getFeedAd();
            if (feedAd != null) {
                linearLayout.removeAllViews();

                if (feedAd.getView() != null) {
                    linearLayout.addView(feedAd.getView());
                }

                feedAd.render();
                HashMap<String, String> param = new HashMap<>();
                param.put("dialogType", guaguaDialogTag);

                TrackerReporter.reportEvent("b_show_reward_img", param);


            }

        }

        String rewardCashText = String.format("", rewardCash);

        String content;


        if (rewardCash == 0) {
            content = "+" + rewardCoin + "";
        } else if (rewardCoin == 0) {
            content = "+" + rewardCashText + "";
        } else {

            content = "+" + rewardCoin + "" + rewardCashText + "";
        }


        tvDescTips.setText("" + content);

        tvDesc.setVisibility(View.INVISIBLE);
        goWallet.setVisibility(View.INVISIBLE);
        TextView dialogTitle = rewardDialog.findViewById(R.id.tv_title);
        if (null != dialogTitle) {
            dialogTitle.setVisibility(View.VISIBLE);
        }

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
            }
        });


    }

    /**
     * The reward dialog that showRewardAdDialog created most recently. It is never cleared on
     * dismiss, so readers check isShowing or only call dismiss.
     */
    private static Dialog rewardDialog;
    /**
     * The context of the last reward dialog, kept so the refresh methods can play the success
     * sound even when the dialog is gone.
     */
    private static Context rewardDialogContext;


    /**
     * The countdown shared by the right and wrong answer dialogs. The next buttons accept clicks
     * only when it is zero or less.
     */
    private static int countdownSeconds;
    private static int screenWidth;
    /**
     * The screen width minus 20px, computed in showRewardAdDialog and used to size its ad areas.
     */
    private static int rewardDialogWidth;

    /**
     * Set by showTaskRewardDialog just before it opens the reward dialog, and read there to detect
     * a type 2 fail dialog.
     */
    private static AnswerEntity currentAnswer;


    /**
     * The tags are compared with equals in showRewardAdDialog. They are public and not final, so
     * changing one changes how later dialogs are styled.
     */
    public static String taskDialogTag = "taskDialog";
    public static String redPackDialogTag = "redPackDialog";

    public static String guaguaDialogTag = "guaguaDialog";
    public static String successDialogTag = "successDialog";
    public static String failDialogTag = "failDialog";

    /**
     * Cached across calls, so showing the list again for the same context reuses the dialog
     * instead of building a new one.
     */
    public static Dialog luckListDialog;


    /**
     * A response code other than 1 shows a toast and stops. Otherwise the cached dialog is reused
     * when it was built for this context, and only its list adapter is replaced. A new context
     * builds a new dialog with close handling and the title.
     */
    public static void showLuckListDialog(final Context context, LuckListEntry entry) {

        if (entry.getCode() != 1) {
            ToastUtils.showToast(context, "", Toast.LENGTH_LONG);
            return;
        }


        // Dialog wraps its context in a themed wrapper, so the wrapper's base context is compared
        // with the context passed in.
        if (luckListDialog == null || ((ContextWrapper) luckListDialog.getContext()).getBaseContext() != context) {
            TrackerReporter.reportEvent("u_show_reward_dialog", null);

            luckListDialog = new Dialog(context, R.style.BaseDialog);
            luckListDialog.setContentView(R.layout.lucky_list_dialog);
            luckListDialog.setCanceledOnTouchOutside(false);
            luckListDialog.setCancelable(false);

            Window window = luckListDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            ImageView imgClose = luckListDialog.findViewById(R.id.img_close);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    luckListDialog.dismiss();
                }
            });


            RecyclerView recyclerView = luckListDialog.findViewById(R.id.luck_list);
            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            LuckListAdapter listAdapter = new LuckListAdapter(context, entry.getData().getDay_list());
            recyclerView.setAdapter(listAdapter);

            TextView tvTitle = luckListDialog.findViewById(R.id.tv_title);
            tvTitle.setText(TextSpanHelper.buildSpannable(entry.getData().getTop_desc()));
            luckListDialog.show();
        } else {
            // Only the list gets new data on reuse. The title keeps the text from when the dialog
            // was built.
            RecyclerView recyclerView = luckListDialog.findViewById(R.id.luck_list);
            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            LuckListAdapter listAdapter = new LuckListAdapter(context, entry.getData().getDay_list());
            recyclerView.setAdapter(listAdapter);
            luckListDialog.show();
        }


    }

    /**
     * Dismisses without clearing the cached dialog, so a later call for the same context shows it
     * again.
     */
    public static void dismissLuckListDialog() {
        if (luckListDialog != null) {
            luckListDialog.dismiss();
        }

    }

    /**
     * Plays the lottie animation from assets and reveals the withdraw button and title with a pop
     * once 70% has played. When it ends, the dialog becomes cancelable. The withdraw button opens
     * the my page for tx_small, and otherwise it posts a person refresh event with 9 and shows a
     * toast.
     */
    public static void showLuckRewardAnimDialog(final Context context, LuckRewardEntry.DataBean data) {
        TrackerReporter.reportEvent("u_show_reward_anim", null);

        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_lottery_luck);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        RelativeLayout tvWithdraw = dialog.findViewById(R.id.tv_withdraw);
        View luckTitle = dialog.findViewById(R.id.lay_title);
        ImageView luckTitleTop = dialog.findViewById(R.id.luck_title_top);
        StrokeTextView1 title = dialog.findViewById(R.id.tv_title);
        title.setText(data.getReward_desc());


        tvWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Objects.equals(data.getTx_type(), "tx_small")) {
                    PageNavigator.navigateTo("key_my_page");
                } else {
                    EventBus.getDefault().post(new PersonRefreshMessageEvent(9));
                    ToastUtils.showToast(BaseApplication.getContext(), "", Toast.LENGTH_LONG);
                }
            }
        });

        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setImageAssetsFolder("images_lottie");
        lottieAnimationView.setAnimation("data_lottie.json");
        lottieAnimationView.playAnimation();

        lottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AppLogger.debug("onAnimationUpdate", animation.getAnimatedFraction() + "   ");

                // The update listener runs on every frame. The visibility checks make the reveal
                // and its 500ms overshoot scale happen only once after the fraction passes 0.7.
                if (animation.getAnimatedFraction() > 0.7 && tvWithdraw.getVisibility() != View.VISIBLE && luckTitle.getVisibility() != View.VISIBLE) {
                    tvWithdraw.setVisibility(View.VISIBLE);
                    luckTitle.setVisibility(View.VISIBLE);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setRepeatCount(0);

                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    scaleAnimation.setRepeatMode(Animation.REVERSE);

                    tvWithdraw.setAnimation(scaleAnimation);
                    luckTitle.setAnimation(scaleAnimation);

                }

            }
        });


        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Only after the animation ends can the dialog be closed by back or an outside touch,
            // so it stays on screen until the reward is shown.
            @Override
            public void onAnimationEnd(Animator animation) {

                title.setVisibility(View.VISIBLE);
                tvWithdraw.setVisibility(View.VISIBLE);
                luckTitleTop.setVisibility(View.VISIBLE);
                title.setText(data.getReward_desc());
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dialog.show();
    }

    /**
     * Plays a sound and picks the forced or normal box layout by boxType. The double button always
     * runs the box ad with level 1. The next button runs an ad or skips depending on bzspFlag,
     * boxType and enforceBoxAd.
     */
    public static void showBoxRewardDialog(final Context context, int boxType, int enforceBoxAd, AnswerEntity answerEntity, AnswerCallback callback) {

        AudioPlayer.getInstance().playRawResource(context, R.raw.right_new);

        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        if (boxType == 1) {
            TrackerReporter.reportEvent("u_show_box_froce_dialog", null);

            dialog.setContentView(R.layout.dialog_box_video_layout);
        } else {
            TrackerReporter.reportEvent("u_show_box_dialog", null);
            dialog.setContentView(R.layout.dialog_box_video_layout2);
        }


        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        TextView tvReward = dialog.findViewById(R.id.tv_reward);
        TextView tvAnswerRightBtn = dialog.findViewById(R.id.tv_answer_right_btn);
        RelativeLayout layoutNext = dialog.findViewById(R.id.lay_next);


        if (boxType == 1) {
            tvAnswerRightBtn.setBackgroundResource(R.drawable.dialog_answer_right_btn_bg);
        } else {
            tvAnswerRightBtn.setBackgroundResource(R.drawable.dialog_box_btn_bg);

            TextView tvNextTip1 = dialog.findViewById(R.id.tv_next_tip);
            tvNextTip1.setText("");
            View tvNextBtn = dialog.findViewById(R.id.tv_next_tip2);
            tvNextBtn.setVisibility(View.GONE);
        }

        String strAnswerRight = answerEntity.getDialog_info().getStrMessageInfo();
        tvReward.setText(strAnswerRight);


        tvAnswerRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                forceBoxAdReward(answerEntity, boxType, callback, 1);
                if (boxType == 1) {
                    TrackerReporter.reportEvent("u_click_box_force_dialog_double", null);
                } else {
                    TrackerReporter.reportEvent("u_click_box_dialog_double", null);
                }
            }
        });

        layoutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (boxType == 1) {
                    TrackerReporter.reportEvent("u_click_box_froce_dialog_cancel", null);
                } else {
                    TrackerReporter.reportEvent("u_click_box_dialog_cancel", null);
                }

                if (AppConfig.bzspFlag.equals("")) {
                    forceBoxAdReward(answerEntity, boxType, callback, 1);
                } else {
                    // When the flag does not match, an ad still runs for a forced box or when
                    // enforceBoxAd is 1, and level 1 is passed only for boxType 1. In every other
                    // case the caller gets onSkip and no ad is shown.
                    if (boxType == 1 || enforceBoxAd == 1) {
                        int enforceLook = 0;

                        if (boxType == 1) {
                            enforceLook = 1;
                        }

                        forceBoxAdReward(answerEntity, boxType, callback, enforceLook);

                    } else {
                        if (callback != null) {
                            callback.onSkip();
                        }
                    }
                }
            }
        });

        dialog.show();

    }

    /**
     * Shows the force toast for forced boxes that have one, or the generic double-reward toast. It
     * then plays a reward ad, and a granted reward calls onRewarded and credits with enforceBoxAd
     * as the level. A skipped ad only shows a toast, while closing the ad reports
     * onContinue(true).
     */
    public static void forceBoxAdReward(AnswerEntity answerEntity, int boxType, AnswerCallback callback, int enforceBoxAd) {


        if (boxType == 1 && !TextUtils.isEmpty(answerEntity.getForce_toast_msg())) {
            DialogHelper.showForceRewardToast(answerEntity.getForce_toast_msg());
        } else {
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        }

        TrackerReporter.reportEvent("b_click_ad_reward", null);


        AdLoader.getInstance().loadAd(new AdLoader.AdCallback() {
            @Override
            public void onRewardResult(String adType, boolean isReward, int adRewardNum) {
                if (!isReward) {
                    ToastUtils.showToast(BaseApplication.getHostContext(), "", Toast.LENGTH_LONG);
                } else {
                    if (null != callback) {
                        callback.onRewarded();
                    }
                    RewardApi.addAnswerAdRewardWithLevel(answerEntity, adRewardNum, callback, enforceBoxAd);
                }

            }

            @Override
            public void onAdShow(String adType) {
                HashMap<String, String> param = new HashMap<>();
                param.put("dialogType", "oldDialog");
                TrackerReporter.reportEvent("b_show_video", param);
            }

            @Override
            public void onAdClick(String adType) {

            }

            @Override
            public void onClosed(String adType) {
                if (null != callback) {
                    callback.onContinue(true);
                }
            }
        }, AdLoader.getRewardSlotId(), null);
    }

    /**
     * The left and right callbacks of showLeftRightButtonDialog. Each is called after the dialog
     * has been asked to dismiss.
     */
    public interface DialogButtonListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * onContinue(true) comes from the double-reward ad close, the exception dialog's button and
     * the box ad close. The other continue paths pass false. onRewarded always comes before
     * crediting, onRevive after a granted revive ad, onNext from the right-answer next button and
     * onSkip from the box dialog.
     */
    public interface AnswerCallback {
        void onRevive();

        void onAnswer(AnswerEntity answerEntity, String text, String tag, int value);

        void onContinue(boolean fromAd);

        void onNext();

        void onRewarded();

        void onSkip();
    }

    /**
     * Called from the info-protection dialog's cancel button, which does not dismiss the dialog
     * itself.
     */
    public interface InfoProtectedListener {
        void onCancel();
    }
}
