/*
 * Tests the login, agreement, policy, permission and two-button dialogs, by tapping views and
 * reading the intents the app starts. installWeChat runs before each test: it clears the token and
 * login type and installs a WeChat package signed with the signature the SDK itself holds. Started
 * intents are then taken from the ShadowApplication queue, so tests clear the queue after launch
 * to ignore intents sent at startup. The WeChat reply test builds the reply intent the SDK expects
 * and checks that WXEntryActivity turns it into a logged-in session.
 */
package ads.loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.me.MyFragment;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;
import com.liquid.box.wxapi.WXEntryActivity;
import com.liquid.box.x5Webview.WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login/policy dialogs' link spans hit the hidden parseColor("") when laid out: taps only, no looper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginDialogTest extends AppTestBase {
    /**
     * Shadow of the application, read for the activities the dialogs start.
     */
    private ShadowApplication app;

    /**
     * Polls the condition, running the looper 50 ms between checks for up to 100 rounds, and
     * returns quietly on timeout.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) runLooper(50);
    }

    @Before
    public void installWeChat() throws Exception {
        app = shadowOf(RuntimeEnvironment.getApplication());
        // An empty token and login type give every test a logged-out start and a known baseline
        // for the loginType asserts.
        AdManager.getInstance().setToken("");
        LoginHelper.loginType = "";
        // WeChat as the SDK checks for it: package com.tencent.mm signed with WeChat's certificate.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The signature field is static, so get(null) reads it without an instance once access is
        // opened.
        f.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * Takes started intents off the queue until one targets the WeChat package. Intents skipped on
     * the way are thrown away, and null means none was sent.
     */
    private Intent nextWeChatIntent() {
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) return i;
        }
        return null;
    }

    private static TextView text(Dialog d, int id) {
        return (TextView) d.findViewById(id);
    }

    @Test
    public void loginSendsAuthOnlyOnceTheAgreementIsChecked() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(1500);
        // Startup may already have started activities; clearing them leaves only what the login
        // taps send.
        app.clearNextStartedActivities();

        activity.findViewById(R.id.title_left).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals("登录即表示同意《用户协议》和《隐私政策》", text(login, R.id.tv_user_rules).getText().toString());

        login.findViewById(R.id.ib_wx_login_btn).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        assertFalse(login.isShowing());
        assertEquals("《用户协议》和《隐私政策》", text(check, R.id.tv_title).getText().toString());
        assertNull("no SendAuth before the agreement is accepted", nextWeChatIntent());
        assertEquals("", LoginHelper.loginType);

        // "不同意" goes back to the login dialog; checking the box there lets the login through
        check.findViewById(R.id.lay_cancel).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(check.isShowing());
        assertTrue(again.isShowing());
        again.findViewById(R.id.check_box).performClick();
        again.findViewById(R.id.ib_wx_login_btn).performClick();
        assertFalse(again.isShowing());

        Intent auth = nextWeChatIntent();
        assertNotNull(auth);
        // The login request must carry the userinfo scope and command type 1.
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals(1, auth.getIntExtra("_wxapi_command_type", 0));
        assertEquals("login_weChat", LoginHelper.loginType);
    }

    @Test
    public void agreeingInTheCheckDialogLogsInWithWeChatsCode() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(1500);
        app.clearNextStartedActivities();
        activity.findViewById(R.id.title_left).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        // checking twice unchecks: still the agreement dialog
        login.findViewById(R.id.check_box).performClick();
        login.findViewById(R.id.check_box).performClick();
        login.findViewById(R.id.ib_wx_login_btn).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        assertNull(nextWeChatIntent());
        // Agreeing in the check dialog sends the auth request even though the box was left
        // unchecked.
        check.findViewById(R.id.lay_ok).performClick();
        assertFalse(check.isShowing());
        assertNotNull(nextWeChatIntent());

        // WeChat answers with an auth code: WXEntryActivity logs in with it (user/wx_login, then user/info)
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-7";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The same content, SDK version and package go into both the checksum call and the extras,
        // so the checksum covers exactly what the reply carries.
        String content = "weixin://sendresp?appid=" + WxApiHelper.APP_ID;
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getDeclaredMethod("a", String.class, int.class, String.class);
        checksum.setAccessible(true);
        Intent reply = new Intent(activity, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", 1)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, 638058496, "com.tencent.mm"));
        // WXEntryActivity finishes once it has handled the reply. The login requests run
        // asynchronously, hence the wait that follows.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
        await(() -> AdManager.getInstance().isLoggedIn());
        assertFalse(AdManager.getInstance().getToken().isEmpty());
        assertTrue(AdManager.getInstance().isLoggedIn());

        // logged in: the header's avatar now opens the "my" page instead of the login dialog
        activity.findViewById(R.id.title_left).performClick();
        runLooper(300);
        // Still the same dialog: no login dialog opened this time.
        assertSame(check, ShadowDialog.getLatestDialog());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_MY_PAGE) instanceof MyFragment);
    }

    @Test
    public void infoProtectedDialogOpensThePolicyPagesFromTheServersConfig() throws Exception {
        // The URLs are blanked so that the values checked below can only come from the config that
        // requestConfig fetches.
        AppConfig.userAgreementUrl = "";
        AppConfig.userPrivacyUrl = "";
        AppConfig.requestConfig();
        runLooper(800);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda count cancel callbacks.
        final int[] cancels = {0};
        Dialog dialog = DialogHelper.createInfoProtectedDialog(activity, () -> cancels[0]++);
        dialog.show();
        TextView description = text(dialog, R.id.dialog_description3);
        Spanned spanned = (Spanned) description.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The two links are the agreement first and the privacy policy second, each opening
        // WebViewActivity with its page URL.
        assertEquals(2, links.length);

        links[0].onClick(description);
        Intent agreement = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://h5.example/user?package_name=com.example.guess", agreement.getStringExtra("url"));
        links[1].onClick(description);
        Intent privacy = app.getNextStartedActivity();
        assertEquals("http://h5.example/?package_name=com.example.guess", privacy.getStringExtra("url"));

        // Cancel runs the callback once; ok closes the dialog without running it again, so the
        // count stays 1.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(1, cancels[0]);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancels[0]);

        // The privacy intent is opened for real to check that WebViewActivity loads the passed
        // URL, shows a black title and finishes on back.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        WebView web = page.findViewById(R.id.webview_content);
        assertEquals("http://h5.example/?package_name=com.example.guess", shadowOf(web).getLastLoadedUrl());
        assertEquals(Color.BLACK, ((TextView) page.findViewById(R.id.webview_title)).getCurrentTextColor());
        page.findViewById(R.id.webview_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void permissionAndLeftRightDialogs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog never = DialogHelper.createPermissionNeverAskDialog(activity, "需要存储权限才能保存视频");
        never.show();
        assertEquals("需要存储权限才能保存视频", text(never, R.id.tv_permisstion_content).getText().toString());
        // ok closes the dialog and opens this app's details page in system settings.
        never.findViewById(R.id.btn_ok).performClick();
        assertFalse(never.isShowing());
        Intent settings = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Without a message the default text is shown, and close starts nothing.
        Dialog plain = DialogHelper.createPermissionNeverAskDialog(activity);
        plain.show();
        assertEquals("请在设置中打开所需权限", text(plain, R.id.tv_permisstion_content).getText().toString());
        plain.findViewById(R.id.btn_close).performClick();
        assertFalse(plain.isShowing());
        assertNull(app.getNextStartedActivity());

        final StringBuilder calls = new StringBuilder();
        DialogHelper.DialogButtonListener buttons = new DialogHelper.DialogButtonListener() {
            @Override public void onLeftClick() { calls.append("L"); }
            @Override public void onRightClick() { calls.append("R"); }
        };
        Dialog full = DialogHelper.showLeftRightButtonDialog(activity, "确定退出？", "", "取消", "退出",
                R.drawable.default_head, d -> calls.append("D"), buttons);
        assertTrue(full.isShowing());
        assertEquals("确定退出？", text(full, R.id.content_text).getText().toString());
        assertEquals(View.GONE, full.findViewById(R.id.desc).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.icon).getVisibility());
        full.findViewById(R.id.btn_right).performClick();
        runLooper(100);
        assertFalse(full.isShowing());

        // A null message hides content_text, -1 hides the icon, and with no dismiss listener only
        // L is recorded, giving "RDL" in all.
        Dialog bare = DialogHelper.showLeftRightButtonDialog(activity, null, "说明", "左", "右", -1, null, buttons);
        assertEquals(View.GONE, bare.findViewById(R.id.content_text).getVisibility());
        assertEquals("说明", text(bare, R.id.desc).getText().toString());
        assertEquals(View.GONE, bare.findViewById(R.id.icon).getVisibility());
        bare.findViewById(R.id.btn_left).performClick();
        runLooper(100);
        assertFalse(bare.isShowing());
        assertEquals("RDL", calls.toString());
    }
}
