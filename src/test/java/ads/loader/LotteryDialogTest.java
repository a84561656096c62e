/*
 * Robolectric tests of the lucky-draw wheel opened from the My page, of the LotteryDialog
 * countdown lock, and of the luck list and luck reward animation dialogs. Before each test, the
 * lottery and luck-list statics are cleared. The tests then log in and launch HomeActivity through
 * RewardFlowTest helpers and check the screen against what the server returns, calling api
 * directly for slot lists and user balances. Server state is set up first through answerRight,
 * because the draw needs three right answers. Time only moves through runLooper, so the wait after
 * each click decides how far animations and countdowns have gone.
 */
package ads.loader;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.play.entity.LuckRewardEntry;
import com.callevex.video.lottery.LotteryDialogView;
import com.google.gson.Gson;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static ads.loader.RewardFlowTest.answerRight;
import static ads.loader.RewardFlowTest.launch;
import static ads.loader.RewardFlowTest.text;
import static ads.loader.RewardFlowTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lucky draw (LotteryDialog on LotteryDialogView), the luck list and the luck reward animation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LotteryDialogTest extends AppTestBase {

    @Before
    public void before() throws Exception {
        // Clears LotteryData.infoList and DialogHelper.luckListDialog so that a wheel or luck list
        // cached by an earlier test is not reused here.
        RewardFlowTest.resetShared();
    }
    /** Ring places (order of the slot list) as cells of the 3x3 wheel, clockwise from the top left. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};

    /**
     * Reads cell i as row i / 3, column i % 3; for example, cell 5 is row 1, column 2, and cell 4
     * is the centre, which the tests tap to draw. This relies on the wheel's direct children being
     * three row groups of three TextViews.
     */
    private static TextView cell(LotteryDialogView wheel, int i) {
        return (TextView) ((ViewGroup) wheel.getChildAt(i / 3)).getChildAt(i % 3);
    }

    /**
     * Launches the home screen and switches to the My tab, waiting 1000 ms so that the page's
     * views, including my_lottery, exist.
     */
    private static HomeActivity openMyPage() throws Exception {
        HomeActivity activity = launch();
        activity.findViewById(R.id.tab_my).performClick();
        runLooper(1000);
        return activity;
    }

    @Test
    public void drawFromMyPageStopsOnTheDrawnSlotAndShowsItsDialog() throws Exception {
        // Three right answers on the server earn one draw; without them a tap on my_lottery only
        // shows a toast, as the next test checks.
        for (int n = 1; n <= 3; n++) answerRight(n);
        HomeActivity activity = openMyPage();
        activity.findViewById(R.id.my_lottery).performClick();
        runLooper(1000);
        Dialog lottery = ShadowDialog.getLatestDialog();
        LotteryDialogView wheel = lottery.findViewById(R.id.lotteryview);
        // Slot p of the server's list must sit in cell RING[p] with msg1 and msg2 on two lines;
        // for example, slot 3 is cell 5.
        JSONArray slots = api("/reward/lucky_draw_info", "{}").getJSONObject("data").getJSONArray("info");
        for (int p = 0; p < 8; p++) {
            JSONObject slot = slots.getJSONObject(p);
            assertEquals(slot.getString("msg1") + "\n" + slot.getString("msg2"), cell(wheel, RING[p]).getText().toString());
        }

        JSONObject before = user();
        cell(wheel, 4).performClick();
        // 4500 ms lets the spin finish and the wheel dialog close before the result is read.
        runLooper(4500);
        assertFalse(lottery.isShowing());
        // Finds the highlighted cell by its background colour 0xFFFFC233; if no cell has it, lit
        // and then place stay -1 and getJSONObject throws.
        int lit = -1;
        for (int i = 0; i < 9; i++) {
            if (cell(wheel, i).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) cell(wheel, i).getBackground()).getColor() == 0xFFFFC233) lit = i;
        }
        int place = -1;
        // Maps the lit cell back to its slot through RING; for example, lit cell 7 gives place 5.
        for (int p = 0; p < 8; p++) if (RING[p] == lit) place = p;
        JSONObject drawn = slots.getJSONObject(place);
        String type = drawn.getString("type");
        String reward = drawn.getString("reward");
        JSONObject account = user();
        Dialog result = ShadowDialog.getLatestDialog();
        // Cash and gold slots open a reward dialog with a next hint of 2, and withdraw slots open
        // a withdraw dialog. Any other type opens no new dialog, so the latest one is still the
        // wheel.
        if (type.equals("cash") || type.equals("gold")) {
            assertEquals(activity.getString(type.equals("cash") ? R.string.reward_cash : R.string.reward_coin, reward),
                    text(result, R.id.withdraw_money_title1));
            assertEquals(activity.getString(R.string.paly_game_next_tips, "2"), text(result, R.id.withdraw_money_title2));
        } else if (type.equals("withdraw")) {
            assertEquals(activity.getString(R.string.with_draw_tips) + " " + reward + " ", text(result, R.id.withdraw_money_title));
        } else {
            assertSame(lottery, result);
        }
        // Gold adds its reward to coin, while cash and withdraw add it to cash; for example, a
        // gold reward of 50 raises coin by 50 and leaves cash as it was.
        assertEquals(before.getLong("coin") + (type.equals("gold") ? Long.parseLong(reward) : 0), account.getLong("coin"));
        double cash = before.getDouble("cash") + (type.equals("cash") || type.equals("withdraw") ? Double.parseDouble(reward) : 0);
        assertEquals(cash, account.getDouble("cash"), 1e-9);
        assertEquals(1, account.getInt("luck_count"));
    }

    @Test
    public void countdownLocksTheWheelAndRefusedDrawCloses() throws Exception {
        HomeActivity activity = openMyPage();
        activity.findViewById(R.id.my_lottery).performClick();
        assertEquals("继续答题，获得抽奖机会", ShadowToast.getTextOfLatestToast());

        // With 2500 as the countdown, about 1.3 s remain 1200 ms later, shown as 00:00:01, and an
        // outside touch cannot close the dialog.
        LotteryDialog locked = new LotteryDialog(activity, 2500, 1, null);
        locked.show();
        runLooper(1200);
        assertEquals("00:00:01", ((TextView) locked.findViewById(R.id.lucky_count_down)).getText().toString());
        assertFalse(shadowOf(locked).isCancelableOnTouchOutside());
        // After 3200 ms in all, the countdown is over: the centre cell is at alpha 0.5 and outside
        // touches close the dialog again.
        runLooper(2000);
        LotteryDialogView wheel = locked.findViewById(R.id.lotteryview);
        assertEquals(0.5f, cell(wheel, 4).getAlpha(), 0f);
        assertTrue(shadowOf(locked).isCancelableOnTouchOutside());
        cell(wheel, 4).performClick();
        runLooper(800);
        // Unlike the dialog below without a countdown, this one stays open after the tap on the
        // centre.
        assertTrue(locked.isShowing());
        locked.dismiss();

        // no countdown: the tap reaches the server, which refuses before 3 right answers
        LotteryDialog open = new LotteryDialog(activity, 0, 1, null);
        open.show();
        runLooper(800);
        cell(open.findViewById(R.id.lotteryview), 4).performClick();
        runLooper(1000);
        // No answers were given in this test, so the server refuses: the dialog closes, its toast
        // shows and luck_count stays 0.
        assertFalse(open.isShowing());
        assertEquals("答对3题即可抽奖", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user().getInt("luck_count"));
    }

    @Test
    public void luckListAndLuckRewardAnimation() throws Exception {
        // One right answer makes the luck list title read 已答对1题.
        answerRight(1);
        HomeActivity activity = launch();
        activity.findViewById(R.id.day_reward_view).performClick();
        runLooper(1200);
        // Read from DialogHelper's static, which before clears so that it is this test's dialog.
        Dialog list = DialogHelper.luckListDialog;
        assertTrue(list.isShowing());
        assertEquals("已答对1题", text(list, R.id.tv_title));
        assertEquals(7, ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.luck_list)).getAdapter().getItemCount());
        list.findViewById(R.id.img_close).performClick();
        assertFalse(list.isShowing());

        // The reward data comes from a JSON literal through Gson rather than from the server, with
        // tx_small as tx_type.
        LuckRewardEntry.DataBean data = new Gson().fromJson("{\"reward_desc\":\"抽中0.3元\",\"tx_type\":\"tx_small\"}", LuckRewardEntry.DataBean.class);
        DialogHelper.showLuckRewardAnimDialog(activity, data);
        Dialog anim = ShadowDialog.getLatestDialog();
        // The animation dialog cannot be cancelled until its title and withdraw button appear,
        // which is checked after 2000 ms.
        assertFalse(shadowOf(anim).isCancelable());
        runLooper(2000);
        assertEquals("抽中0.3元", text(anim, R.id.tv_title));
        assertEquals(android.view.View.VISIBLE, anim.findViewById(R.id.tv_withdraw).getVisibility());
        assertTrue(shadowOf(anim).isCancelable());
        // The withdraw button closes the dialog and leaves the My page fragment visible.
        anim.findViewById(R.id.tv_withdraw).performClick();
        runLooper(300);
        assertFalse(anim.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_MY_PAGE).isVisible());
    }
}
