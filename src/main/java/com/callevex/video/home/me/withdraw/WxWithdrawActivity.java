/*
 * Shows a WeChat withdraw screen built from two Intent extras and the cash balance that AdManager
 * keeps. enterWithdrawActivity stores the money and tips strings. onCreate reads them into the
 * views, wires the back and withdraw buttons, fills the balance once and then registers this
 * activity as an account listener, so later updateAccountInfo calls refresh the balance. onDestroy
 * unregisters it.
 */
package com.callevex.video.home.me.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.liquid.box.R;

import ads.loader.AdManager;
import ads.loader.WithdrawHelper;

/** The WeChat withdraw page: the cash balance, the amount to withdraw, a tip and the withdraw button. */
public class WxWithdrawActivity extends Activity implements AdManager.AccountListener {
    private String money;
    private TextView balanceText;

    /**
     * The extra keys must match the ones onCreate reads, and money should be a numeric string
     * because the withdraw tap parses it.
     */
    public static void enterWithdrawActivity(Activity activity, String money, String tips) {
        Intent intent = new Intent(activity, WxWithdrawActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("tips", tips);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        money = getIntent().getStringExtra("money");
        balanceText = findViewById(R.id.withdraw_balance);
        ((TextView) findViewById(R.id.withdraw_money)).setText(money + "元");
        ((TextView) findViewById(R.id.withdraw_tips)).setText(getIntent().getStringExtra("tips"));
        findViewById(R.id.withdraw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The money string is used twice, as the parsed amount and as the tag suffix, so
                // "5" gives 5.0 and "wx_withdraw_5"; a non-numeric extra throws
                // NumberFormatException here.
                WithdrawHelper.withdraw(WxWithdrawActivity.this, Double.parseDouble(money), "wx_withdraw_" + money);
            }
        });
        // Fills the balance once before registering, so the text is set even if no account
        // callback ever arrives.
        updateAccountInfo();
        AdManager.getInstance().addAccountListener(this);
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().removeAccountListener(this);
        super.onDestroy();
    }

    @Override
    public void accountStateChange() {
    }

    @Override
    public void updateAccountInfo() {
        balanceText.setText("余额：" + AdManager.getInstance().getCashBalance() + "元");
    }
}
