package ads.loader;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.customview.AnswerItemView;
import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.video.bean.VideoAdEntity;
import com.google.gson.Gson;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;
import com.liquid.box.message.FhVideoMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Draw-video ads in the quiz feed and the reward-ad flows (reward video through the ad stand-in, tasks/ad_reward, callbacks, balance). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RewardFlowTest extends AppTestBase {

    // ---- shared with the other tests of this package

    /** Resets the lottery and luck-list statics read here. */
    static void resetShared() {
        LotteryData.infoList = null;
        DialogHelper.luckListDialog = null;
    }
    static JSONObject user() throws Exception {
        return api("/user/info", "{}").getJSONObject("data");
    }

    /** Answers question 10n right on the server, as another device of the same user would. */
    static JSONObject answerRight(int n) throws Exception {
        return api("/game/submit_answer", "{\"question_id\":\"10" + n + "\",\"answer_id\":\"a10" + n + "1\"}").getJSONObject("data");
    }

    /** Logs in on the server, starts the launcher activity and closes the first-enter guide. */
    static HomeActivity launch() throws Exception {
        api("/user/wx_login", "{\"code\":\"wx-code\"}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(1500);
        closeDialogs();
        return activity;
    }

    static void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
    }

    /** Opens the second quiz layout and waits for its question. */
    static View openNewQuiz(HomeActivity activity) throws Exception {
        activity.findViewById(R.id.tab_answer_new).performClick();
        runLooper(2000);
        closeDialogs();
        return activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_ANSWER_NEW_PAGE).getView();
    }

    static AnswerItemView option(View page, String name) {
        AnswerItemView left = page.findViewById(R.id.item1);
        return name.equals(left.getItemName()) ? left : page.findViewById(R.id.item2);
    }

    /** Makes DrawAdLoader's random ad places repeat the sequence of new Random(seed). */
    public static void seedAdPlacement(long seed) throws Exception {
        Field field = DrawAdLoader.class.getDeclaredField("random");
        field.setAccessible(true);
        ((Random) field.get(null)).setSeed(seed);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Texts of the custom-view toasts shown so far (the reward toasts). */
    static List<String> toastTexts(int id) {
        List<String> texts = new ArrayList<>();
        for (Toast t : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null && t.getView().findViewById(id) != null) {
                texts.add(((TextView) t.getView().findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    static AnswerEntity entity(JSONObject data) {
        return new Gson().fromJson(data.toString(), AnswerEntity.class);
    }

    /** Records AnswerCallback calls. */
    static class Calls implements DialogHelper.AnswerCallback {
        final List<String> list = new ArrayList<>();
        public void onRevive() { list.add("revive"); }
        public void onAnswer(AnswerEntity e, String text, String tag, int value) { list.add("answer " + text + "|" + tag + "|" + value); }
        public void onContinue(boolean fromAd) { list.add("continue " + fromAd); }
        public void onNext() { list.add("next"); }
        public void onRewarded() { list.add("rewarded"); }
        public void onSkip() { list.add("skip"); }
    }

    @Before
    public void before() throws Exception {
        resetShared();
    }

    @Test
    public void rightDialogDoubleRewardPaysThroughAdAndUpdatesHeader() throws Exception {
        HomeActivity activity = launch();
        View page = openNewQuiz(activity);
        option(page, "小幸运").performClick();
        runLooper(1500);
        Dialog right = ShadowDialog.getLatestDialog();
        assertEquals("+0.30元", text(right, R.id.tv_reward));

        right.findViewById(R.id.tv_answer_right_btn).performClick();
        runLooper(2500);

        // cpm 0 of the stand-in ad: 0.10 yuan on top of the question's 0.30
        assertEquals(0.40, user().getDouble("cash"), 1e-9);
        assertFalse(right.isShowing());
        assertTrue(toastTexts(R.id.tv_reward_gold).contains("+0.10元"));
        assertEquals("0.4元", ((TextView) page.findViewById(R.id.cash_tv_et)).getText().toString());
        assertEquals(0.40, AdManager.getInstance().getCashBalance(), 1e-9);
    }

    @Test
    public void forcedToastAndBoxRewardsReachTheCallback() throws Exception {
        launch();
        AnswerEntity answer = entity(answerRight(1));

        Calls forced = new Calls();
        DialogHelper.showForceAdReward(answer, true, forced);
        runLooper(1000);
        assertEquals("[rewarded, continue false]", forced.list.toString());
        assertTrue(toastTexts(R.id.tv_reward_gold).contains(answer.getForce_toast_msg()));

        Calls toast = new Calls();
        DialogHelper.showAdRewardWithToast("101", "", true, toast);
        runLooper(1000);
        assertEquals("[rewarded, continue false]", toast.list.toString());
        assertTrue(ShadowToast.showedToast("观看视频即可获得翻倍奖励"));

        Calls box = new Calls();
        DialogHelper.forceBoxAdReward(answer, 1, box, 0);
        runLooper(1000);
        assertEquals("[rewarded, continue true, answer +0.10元|恭喜获得宝藏视频奖励|0]", box.list.toString());

        // 0.30 for the answer and 0.10 for each of the three watched videos
        assertEquals(0.60, user().getDouble("cash"), 1e-9);
    }

    @Test
    public void drawAdsInsertedAtComputedPlacesAndPaidOnceOnCompletion() throws Exception {
        HomeActivity activity = launch();
        seedAdPlacement(10);
        runLooper(5000);

        // Where the ads must be: one range per load, first place 1..range, then place + 1..range + 1,
        // counted in the list as it grows; a place past the end drops the ad.
        Random same = new Random(10);
        int range = 3 + same.nextInt(3);
        int place = 1 + same.nextInt(range);
        int size = 3;
        List<Integer> expected = new ArrayList<>();
        for (int ad = 0; ad < 3; ad++) {
            if (place <= size) {
                expected.add(place);
                size++;
            }
            place += 1 + same.nextInt(range) + 1;
        }
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_ANSWER_PAGE)
                .getView().findViewById(R.id.video_answer_recyclerview);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == VideoAdEntity.SHORT_VIDEO_AD_TYPE) ads.add(i);
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected, ads);
        assertEquals(size, list.getAdapter().getItemCount());

        // paging onto the ad plays it; its completion pays the feed-ad reward once per page
        int first = ads.get(0);
        list.smoothScrollToPosition(first);
        runLooper(2500);
        assertEquals(0.10, user().getDouble("cash"), 1e-9);
        View page = activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_ANSWER_PAGE).getView();
        assertEquals("+0.10元", ((TextView) page.findViewById(R.id.cash_tv)).getText().toString());
        list.smoothScrollToPosition(first - 1);
        runLooper(2000);
        list.smoothScrollToPosition(first);
        runLooper(2500);
        assertEquals(0.10, user().getDouble("cash"), 1e-9);
    }

    public static class ScriptSubscriber {
        final List<String> scripts = new ArrayList<>();

        @Subscribe
        public void onMessage(FhVideoMessage message) {
            scripts.add(message.code + " " + message.script);
        }
    }

    @Test
    public void rewardApiPaysOnlyAcceptedRequests() throws Exception {
        ScriptSubscriber subscriber = new ScriptSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // plain: 0.10 + cpm 150 / 10 fen
            RewardApi.addAdReward("sign_in", 150);
            runLooper(800);
            assertEquals("[1 window.countTime()]", subscriber.scripts.toString());
            assertEquals(0.25, user().getDouble("cash"), 1e-9);

            // a cpm the server refuses (code -1): nothing follows, nothing is paid
            RewardApi.addAdReward("sign_in", -5);
            runLooper(800);
            assertEquals(1, subscriber.scripts.size());
            assertEquals(0.25, user().getDouble("cash"), 1e-9);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        // draw ad: the callback gets the returned dialog title with value 1
        Calls draw = new Calls();
        RewardApi.drawAdReward("feed_ad", 300, draw);
        runLooper(800);
        assertEquals("[answer +0.40元||1]", draw.list.toString());
        assertEquals(0.65, user().getDouble("cash"), 1e-9);

        // win game pays without a callback
        RewardApi.addWinGameAdReward("102", 0, null);
        runLooper(800);
        assertEquals(0.75, user().getDouble("cash"), 1e-9);
    }
}
