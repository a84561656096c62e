/*
 * Keeps the page's three figures in step with AdManager. It registers as an account listener and
 * on the event bus when the view is made, unregisters both when the view is torn down, and redraws
 * from AdManager's current values when AdManager calls back. Each resume and each
 * PersonRefreshMessageEvent asks AdManager to fetch the account again. A tap must pass a
 * fast-click filter and then a login check, which sends guests to the WeChat login dialog instead.
 */
package com.callevex.video.home.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.callevex.video.home.me.withdraw.WxWithdrawActivity;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

import ads.loader.AdManager;
import ads.loader.ClickUtils;
import ads.loader.DialogHelper;
import ads.loader.LotteryDialog;

/** The "my" page: the account figures and the withdraw, lucky draw and coin exchange entries. */
public class MyFragment extends BaseFragment implements AdManager.AccountListener, View.OnClickListener {

    private TextView levelText;
    private TextView cashText;
    private TextView coinsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        levelText = rootView.findViewById(R.id.my_level);
        cashText = rootView.findViewById(R.id.my_cash);
        coinsText = rootView.findViewById(R.id.my_coins);
        rootView.findViewById(R.id.my_withdraw).setOnClickListener(this);
        rootView.findViewById(R.id.my_lottery).setOnClickListener(this);
        rootView.findViewById(R.id.my_exchange).setOnClickListener(this);
        // Registration starts here and ends in onDestroyView, so callbacks only arrive while the
        // TextViews exist; registering earlier would let a callback touch views of a destroyed
        // layout.
        AdManager.getInstance().addAccountListener(this);
        EventBus.getDefault().register(this);
        // Shows the cached figures at once, before any fetch completes.
        updateAccountInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().refreshUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdManager.getInstance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageName() {
        return "p_my";
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        AdManager account = AdManager.getInstance();
        if (!account.isLoggedIn()) {
            DialogHelper.showWxLoginDialog(getActivity());
            return;
        }
        int id = v.getId();
        if (id == R.id.my_withdraw) {
            // The balance is passed as text with two decimals, so 3.5 becomes "3.50", along with a
            // fee notice text.
            WxWithdrawActivity.enterWithdrawActivity(getActivity(), String.format(Locale.US, "%.2f", account.getCashBalance()),
                    "温馨提示：按照国家相关规定，您的提现收入将被征收20%的手续费。");
        } else if (id == R.id.my_lottery) {
            // Only the value 1 opens the wheel; any other value shows a toast asking the user to
            // keep answering.
            if (account.canLuck != 1) {
                Toast.makeText(getContext(), "继续答题，获得抽奖机会", Toast.LENGTH_SHORT).show();
                return;
            }
            // Duration 0: the wheel is not locked by a countdown.
            new LotteryDialog(getActivity(), 0, account.getLevel(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Refetches after the dialog closes, whatever happened inside it, so the page
                    // picks up any prize.
                    AdManager.getInstance().refreshUserInfo();
                }
            }).show();
        } else if (id == R.id.my_exchange) {
            DialogHelper.showBalanceGoCashDialog(getActivity());
        }
    }

    @Override
    public void accountStateChange() {
        updateAccountInfo();
    }

    @Override
    public void updateAccountInfo() {
        AdManager account = AdManager.getInstance();
        // Only called once onCreateView has found the TextViews, either directly or through the
        // listener registered there.
        levelText.setText("Lv." + account.getLevel());
        cashText.setText(String.format(Locale.US, "%.2f元", account.getCashBalance()));
        coinsText.setText(account.getCoinCount() + "金币");
    }

    /** The figures changed elsewhere (a draw, an exchange, a withdraw): fetch them again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        AdManager.getInstance().refreshUserInfo();
    }
}
