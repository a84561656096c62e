/*
 * Tests DialogHelper's three withdraw success dialogs and real withdraws against the server-side
 * balance. The test reuses RewardFlowTest's static helpers to reset shared state, answer
 * questions, launch HomeActivity, read view text and fetch the server user. launchWithCash answers
 * five questions right to reach 1.30 yuan. The tests then check dismiss callbacks, the balance
 * both on the server and in AdManager after withdraws, how amounts above one yuan are routed to
 * WxWithdrawActivity, and the titles and cancel behaviour of dialogs two and three.
 */
package ads.loader;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.me.withdraw.WxWithdrawActivity;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static ads.loader.RewardFlowTest.answerRight;
import static ads.loader.RewardFlowTest.launch;
import static ads.loader.RewardFlowTest.text;
import static ads.loader.RewardFlowTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdraw success dialogs 1/2/3 and the withdraw itself (user/withdraw). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WithdrawTest extends AppTestBase {

    /**
     * Resets the shared state before each test, so one test's balance or server state cannot leak
     * into the next.
     */
    @Before
    public void before() throws Exception {
        RewardFlowTest.resetShared();
    }

    /** 1.30 yuan on the server: all five questions answered right. */
    private static HomeActivity launchWithCash() throws Exception {
        for (int n = 1; n <= 5; n++) answerRight(n);
        return launch();
    }

    @Test
    public void withdraw1DialogWithdrawsOneYuanThroughServer() throws Exception {
        HomeActivity activity = launchWithCash();
        List<String> dismissed = new ArrayList<>();
        // The listener records each dismissal, so the test can check that the dialog closed itself
        // exactly once.
        Dialog dialog = DialogHelper.createWithdraw1SuccessDialog(activity, "1", 1, d -> dismissed.add("dismissed"));
        dialog.show();
        // The title shows the amount passed in, followed by a trailing space.
        assertEquals("恭喜抽中提现 1 ", text(dialog, R.id.withdraw_money_title));
        dialog.findViewById(R.id.confirm).performClick();
        // The withdraw goes through the server, so the looper must run before the balance can be
        // checked.
        runLooper(1500);
        assertEquals("[dismissed]", dismissed.toString());
        // the success dialog that follows needs a hidden colour; the withdraw itself went through
        assertEquals(0.30, user().getDouble("cash"), 1e-9);
        assertEquals(0.30, AdManager.getInstance().getCashBalance(), 1e-9);
    }

    @Test
    public void withdraw1OverOneYuanGoesToWxWithdrawPage() throws Exception {
        HomeActivity activity = launchWithCash();
        // more than the balance: refused on the spot, nothing opens
        DialogHelper.createWithdraw1SuccessDialog(activity, "5", 1, null).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 1.2 fits in the balance but is over one yuan, so confirming must open WxWithdrawActivity
        // instead of withdrawing directly.
        Dialog dialog = DialogHelper.createWithdraw1SuccessDialog(activity, "1.2", 1, null);
        dialog.show();
        dialog.findViewById(R.id.confirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WxWithdrawActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built from the captured intent, so it receives whatever amount the dialog
        // put there.
        WxWithdrawActivity page = Robolectric.buildActivity(WxWithdrawActivity.class, intent).setup().get();
        assertEquals("1.2元", ((TextView) page.findViewById(R.id.withdraw_money)).getText().toString());
        // The balance is shown with one decimal, 1.30 as "1.3".
        assertEquals("余额：1.3元", ((TextView) page.findViewById(R.id.withdraw_balance)).getText().toString());
        page.findViewById(R.id.withdraw_btn).performClick();
        runLooper(1500);
        // 1.30 minus 1.2 leaves 0.10, which the page must also show.
        assertEquals(0.10, user().getDouble("cash"), 1e-9);
        assertEquals("余额：0.1元", ((TextView) page.findViewById(R.id.withdraw_balance)).getText().toString());
        // a second withdraw of the same amount is more than is left
        page.findViewById(R.id.withdraw_btn).performClick();
        runLooper(1500);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0.10, user().getDouble("cash"), 1e-9);
    }

    @Test
    public void withdraw2And3DialogsShowTheRewardAndReturnToQuiz() throws Exception {
        // No cash is needed here, because dialogs two and three only display the values they are
        // given.
        HomeActivity activity = launch();
        // Moving to the my tab first makes the cancel button's return to the answer page
        // observable.
        activity.findViewById(R.id.tab_my).performClick();
        runLooper(300);
        List<String> dismissed = new ArrayList<>();
        Dialog two = DialogHelper.createWithdraw2SuccessDialog(activity, "cash", "0.5", "7", d -> dismissed.add("two"));
        two.show();
        // Type "cash" appends 元 to the amount, and the third argument follows "继续答题，" on the
        // second line.
        assertEquals("恭喜获得0.5元", text(two, R.id.withdraw_money_title1));
        assertEquals("继续答题，7", text(two, R.id.withdraw_money_title2));
        two.findViewById(R.id.cancel).performClick();
        runLooper(300);
        assertFalse(two.isShowing());
        // Cancelling must switch back to the fragment tagged as the answer page.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_ANSWER_PAGE).isVisible());

        Dialog three = DialogHelper.createWithdraw3SuccessDialog(activity, "gold", "500", "8", d -> dismissed.add("three"));
        three.show();
        // Type "gold" appends 金币 instead of 元.
        assertEquals("恭喜获得500金币", text(three, R.id.withdraw_money_title1));
        assertEquals("继续答题，8", text(three, R.id.withdraw_money_title2));
        three.findViewById(R.id.cancel).performClick();
        runLooper(100);
        // Each listener fires once, in the order the dialogs were closed.
        assertEquals("[two, three]", dismissed.toString());
    }
}
