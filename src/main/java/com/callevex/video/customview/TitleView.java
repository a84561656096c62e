/*
 * Header bar that shows the user's cash balance, level, avatar, an optional tip bubble and a
 * pulsing reward icon, all read from the AdManager singleton. The constructor fills it once
 * through initViews, updateCoinInfo and refreshState. While the view is attached, AdManager calls
 * updateAccountInfo, which reruns refreshState and also updateCoinInfo unless that was turned off
 * with setCanUpdateCoin. Taps on the cash text, icon, avatar, left area or tip bubble open
 * DialogHelper.showWxLoginDialog for a logged-out user. For a logged-in user, they ask the hosting
 * HomeActivity to switch page. The whole bar stays gone when AppConfig.simpleMode is 1.
 */
package com.callevex.video.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liquid.box.R;
import com.callevex.video.home.HomeActivity;

import ads.loader.ClickUtils;
import ads.loader.ImageLoader;
import ads.loader.AppLogger;
import ads.loader.StringUtils;
import ads.loader.AdManager;
import ads.loader.AppConfig;
import ads.loader.DialogHelper;
import ads.loader.HtmlTagHandler;
import ads.loader.HtmlUtils;

import java.text.DecimalFormat;

public class TitleView extends RelativeLayout implements View.OnClickListener, AdManager.AccountListener {
    private ImageView getMoneyIcon;
    public TextView cashText;
    private String cashAmountText = "0";
    private String coinCountText = "0";
    private TextView levelText;

    private int index = 1;
    private ImageView headImage;
    private AnimatorSet scaleAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private RelativeLayout levelLayout;
    /**
     * Null when the context is not a HomeActivity; in that case taps by a logged-in user do
     * nothing.
     */
    private HomeActivity homeActivity;

    private RelativeLayout tipPopView;
    public TextView tipsTitle;
    private Context context;

    public TitleView(Context context) {
        this(context, null);
    }

    /**
     * Gates only the updateCoinInfo call in updateAccountInfo; refreshState runs regardless.
     */
    private boolean canUpdateCoin = true;

    /**
     * Set when the user taps the tip bubble and never reset in this class, so the bubble stays
     * hidden for the rest of this view's life.
     */
    private boolean popNotShowing = false;
    private boolean showTip = false;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titleStr);
        // showTip of the titleStr styleable controls whether the tip bubble may appear at all.
        showTip = a.getBoolean(R.styleable.titleStr_showTip, false);
        a.recycle();
        this.context = context;
        initViews();
        updateCoinInfo();
        refreshState();
        if (AppConfig.simpleMode == 1) setVisibility(GONE);
        else setVisibility(VISIBLE);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_view, this);
        cashText = findViewById(R.id.cash_tv_et);
        getMoneyIcon = findViewById(R.id.to_get_money);
        levelText = findViewById(R.id.tv_level);
        headImage = findViewById(R.id.img_head);
        if (getContext() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getContext();
        }
        cashText.setOnClickListener(this);
        getMoneyIcon.setOnClickListener(this);
        headImage.setOnClickListener(this);

        tipPopView = findViewById(R.id.title_tip_pop_view);
        tipsTitle = findViewById(R.id.tips_title_normal);
        tipPopView.setOnClickListener(this);

        scaleAnimator = new AnimatorSet();
        // Each axis grows to 115% and back within 500 ms and repeats forever; the duration set on
        // the AnimatorSet applies to both animators. refreshState, which the constructor calls
        // after this method, is what starts or pauses the pulse.
        scaleXAnimator = ObjectAnimator.ofFloat(getMoneyIcon, "scaleX", 1.f, 1.15f, 1.f);
        scaleYAnimator = ObjectAnimator.ofFloat(getMoneyIcon, "scaleY", 1.f, 1.15f, 1.f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.setDuration(500);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.play(scaleXAnimator).with(scaleYAnimator);


        // Recorded before the first load so that refreshState reloads the avatar only when
        // AdManager later reports a different URL.
        headUrl = AdManager.getInstance().getHeadUrl();

        ImageLoader.load(headImage, AdManager.getInstance().getHeadUrl(),  R.drawable.default_head);

        levelText.setText("Lv." + AdManager.getInstance().getLevel());

        AdManager.getInstance().refreshUserInfo();
        levelLayout = findViewById(R.id.lay_level);
        levelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;
                if (AppConfig.simpleMode == 1) {
                }
            }
        });
        // Runs the same login check and page switch as onClick, but through its own listener.
        findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(context);
                    return;
                }
                if (homeActivity != null) {
                    homeActivity.setCurrentItem();
                }
            }
        });
    }

    public void setIndex(int index) {

    }

    public void updateCoinInfo() {

        // Amounts above 10000 are shown in units of ten thousand, so 25000 becomes "2.50万";
        // smaller amounts are printed as they are.
        if (AdManager.getInstance().getCashBalance() > 10000) {
            cashAmountText = formatWan((float) (AdManager.getInstance().getCashBalance())) + "元";
        } else {
            cashAmountText = (AdManager.getInstance().getCashBalance()) + "元";
        }
        if (AdManager.getInstance().getCoinCount() > 10000) {
            coinCountText = formatWan(AdManager.getInstance().getCoinCount());
        } else {
            coinCountText = AdManager.getInstance().getCoinCount() + "";
        }
        cashText.setText(cashAmountText);


        AppLogger.log(">>>>mainFragment " + showTip + " >>" + StringUtils.isNotEmpty(AdManager.getInstance().tipText) + " isPopNotShowing " + popNotShowing);
        // The bubble shows only when the attribute enables it, a tip text exists and the user has
        // not dismissed it. When it is enabled but hidden, it becomes INVISIBLE and keeps its
        // layout space; when it is disabled, it is GONE.
        if (showTip && StringUtils.isNotEmpty(AdManager.getInstance().tipText) && !popNotShowing) {
            tipPopView.setVisibility(VISIBLE);
            tipsTitle.setText(HtmlUtils.fromHtml(AdManager.getInstance().tipText, new HtmlTagHandler()));
        } else {
            if (showTip) {
                tipPopView.setVisibility(INVISIBLE);
            } else {
                tipPopView.setVisibility(GONE);
            }
        }
    }

    public void refreshState() {
        AppLogger.logWithTag("TitleViewTag", "AccountInfoUtil.instance().gettSatus() " + AdManager.getInstance().isLoggedIn() + " AccountUtils.instance().can_luck " + AdManager.getInstance().canLuck);
        // A canLuck of 1 shows the reward icon and starts its pulse; any other value pauses the
        // pulse and then hides the icon.
        if (AdManager.getInstance().canLuck == 1) {
            getMoneyIcon.setVisibility(VISIBLE);
            if (scaleAnimator != null)
                scaleAnimator.start();
        } else {
            if (scaleAnimator != null)
                scaleAnimator.pause();
            getMoneyIcon.setVisibility(GONE);
        }
        levelText.setText("Lv." + AdManager.getInstance().getLevel());

        // Reloads the avatar when no URL has been recorded yet or AdManager now returns a
        // different one; an unchanged URL skips the image load.
        if (StringUtils.isEmpty(headUrl) || (StringUtils.isNotEmpty(headUrl) && !headUrl.equals(AdManager.getInstance().getHeadUrl()))) {
            headUrl = AdManager.getInstance().getHeadUrl();
            ImageLoader.load(headImage, AdManager.getInstance().getHeadUrl(), R.drawable.default_head);
        }
    }

    /**
     * 格式化，保留2位小数
     *
     * @param base 数据
     * @return String 保留2位小数的字符串
     */
    public static String formatWan(float base) {
        // For example, 123456 becomes 12.3456, which formats to "12.35", and the 万 suffix is
        // appended.
        DecimalFormat myFormatter = new DecimalFormat("0.00");
        return myFormatter.format(base / 10000.0F) + "万";
    }

    private String headUrl = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_get_money:
            case R.id.cash_tv_et:
            case R.id.img_head:
            case R.id.title_left:
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(context);
                    return;
                }
                if (homeActivity != null) {
                    homeActivity.setCurrentItem();
                }
                break;
            case R.id.title_tip_pop_view:
                // Dismissal is recorded in popNotShowing so that later updateCoinInfo calls keep
                // the bubble hidden; the tap is then handled like the header taps above.
                tipPopView.setVisibility(INVISIBLE);
                popNotShowing = true;
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(context);
                    return;
                }
                if (homeActivity != null) {
                    homeActivity.setCurrentItem();
                }
                break;
            default:
                break;
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void accountStateChange() {

    }

    @Override
    public void updateAccountInfo() {
        if (canUpdateCoin) {
            updateCoinInfo();
        }
        refreshState();
    }

    public void hideLevelLayout() {
        levelLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so updates stop once the view leaves the
        // window and start again when it comes back.
        AdManager.getInstance().addAccountListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.logWithTag("TitleView", "onDetachedFromWindow");
        AdManager.getInstance().removeAccountListener(this);
    }

    public void setCanUpdateCoin(boolean b) {
        // Passing false stops account updates from refreshing the cash text and tip bubble until
        // true is passed again.
        canUpdateCoin = b;
    }
}
