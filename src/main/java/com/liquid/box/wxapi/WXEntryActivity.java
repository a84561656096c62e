/*
 * Hands the callback intent that WeChat delivers to this activity to the SDK's handleIntent, which
 * dispatches the response to onResp. Only a successful SendAuth response passes its code to
 * LoginHelper.login. The activity finishes right after handing the intent over, whether it was
 * just created or reused.
 */
package com.liquid.box.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ads.loader.AppLogger;
import ads.loader.LoginHelper;
import ads.loader.WxApiHelper;

/** Receives WeChat's answer to the login dialog's SendAuth request and logs in with its code. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WxApiHelper(this).getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback rather than the one that
        // first created the activity.
        setIntent(intent);
        new WxApiHelper(this).getApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLogger.log("WXEntryActivity", "onResp errCode=" + resp.errCode);
        // Cancelled or denied logins, and responses of any other type, are only logged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginHelper.login(((SendAuth.Resp) resp).code);
        }
    }
}
