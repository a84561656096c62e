/*
 * Drives DialogHelper's answer, reward, questionnaire and luck-list dialogs the way the quiz and
 * task pages open them, against the test API server. Most tests open a quiz through
 * RewardFlowTest's shared helpers, tap an option or button and run the looper. They then read the
 * latest dialog's texts, the server's user record or the next question id. Several tests change
 * static settings (the api.base property, AppConfig.reviewing, AppConfig.answerConf) and put them
 * back in finally blocks, so later tests see the defaults. ShadowDialog.getLatestDialog is read
 * only after the looper has run, because opening a dialog follows a server reply.
 */
package ads.loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;

import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.task.entity.TaskEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static ads.loader.RewardFlowTest.Calls;
import static ads.loader.RewardFlowTest.answerRight;
import static ads.loader.RewardFlowTest.entity;
import static ads.loader.RewardFlowTest.launch;
import static ads.loader.RewardFlowTest.openNewQuiz;
import static ads.loader.RewardFlowTest.option;
import static ads.loader.RewardFlowTest.text;
import static ads.loader.RewardFlowTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The answer dialogs of DialogHelper, opened the way the quiz opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DialogHelperTest extends AppTestBase {

    /**
     * Runs RewardFlowTest's shared reset, which its imported helpers also depend on, before each
     * test here. The cash amounts and question ids asserted below are all counted from that
     * starting point.
     */
    @Before
    public void before() throws Exception {
        RewardFlowTest.resetShared();
    }

    /** Ticks the questionnaire options with these texts. */
    private static void tick(Dialog d, String... options) {
        for (String t : options) {
            ArrayList<View> found = new ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText(found, t, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
    }

    @Test
    public void guideThenRightDialogThenNextQuestion() throws Exception {
        // Logs in through the API before launch, so the home screen starts with a user and shows
        // the task guide first.
        api("/user/wx_login", "{\"code\":\"c\"}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(1500);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("答对 5 题即可提现", text(guide, R.id.tv_task_guide));
        guide.findViewById(R.id.right).performClick();
        assertFalse(guide.isShowing());

        View page = openNewQuiz(activity);
        option(page, "小幸运").performClick();
        runLooper(1500);
        Dialog right = ShadowDialog.getLatestDialog();
        // The first right answer pays 0.30 and the level shows 2. Against the guide's five
        // answers, four remain: "再答对4题可提现".
        assertEquals("+0.30元", text(right, R.id.tv_reward));
        assertEquals("2", text(right, R.id.tv_lv));
        assertEquals("再答对4题可提现", text(right, R.id.tv_progress_text));
        assertEquals("领取奖励", text(right, R.id.tv_get_reward));

        right.findViewById(R.id.tv_get_reward).performClick();
        runLooper(1500);
        assertFalse(right.isShowing());
        // Collecting the reward closes the dialog and loads the next question; "晴天" is one of its
        // options.
        assertEquals("晴天", option(page, "晴天").getItemName());
    }

    @Test
    public void wrongAnswerRevivesTheSameQuestionThroughRewardAd() throws Exception {
        View page = openNewQuiz(launch());
        option(page, "后来").performClick();
        runLooper(1500);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("+0.00元", text(error, R.id.next_reward_num));

        // Watching the ad from the error dialog revives the question but pays nothing, so cash
        // stays 0.
        error.findViewById(R.id.ib_watch_ad).performClick();
        runLooper(2000);
        assertFalse(error.isShowing());
        assertEquals(0.0, user().getDouble("cash"), 1e-9);
        // The revive asked for question 101 again (is_relive "1" moves no cursor); only the
        // close's next-question load moved it on (102), so the next plain request gets 103.
        assertEquals("103", api("/game/get_question", "{\"is_relive\":\"0\",\"vid\":\"0\"}")
                .getJSONObject("data").getString("question_id"));
    }

    @Test
    public void exceptionDialogWhenTheServerCannotBeReached() throws Exception {
        View page = openNewQuiz(launch());
        String base = System.getProperty("api.base");
        // Points requests at a local port with nothing listening, so the answer request fails. The
        // finally block restores the base even if the click throws.
        System.setProperty("api.base", "http://127.0.0.1:1");
        try {
            option(page, "小幸运").performClick();
            runLooper(1500);
        } finally {
            System.setProperty("api.base", base);
        }
        Dialog exception = ShadowDialog.getLatestDialog();
        assertEquals("网络异常", text(exception, R.id.tv_strTitleInfo));
        exception.findViewById(R.id.ib_watch_ad).performClick();
        // This button only closes the exception dialog. current_count stays 0 because the failed
        // answer never reached the server.
        assertFalse(exception.isShowing());
        assertEquals(0, user().getInt("current_count"));
    }

    @Test
    public void marketDialogsInReviewMode() throws Exception {
        View page = openNewQuiz(launch());
        AppConfig.reviewing = 1; // review mode: the config sends reviewing 0
        try {
            option(page, "后来").performClick();
            runLooper(1500);
            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            // In review mode the error dialog's right button closes it without an ad, and the next
            // right answer opens a new dialog.
            error.findViewById(R.id.right).performClick();
            runLooper(1500);
            assertFalse(error.isShowing());
            option(page, "晴天").performClick();
            runLooper(1500);
            Dialog right = ShadowDialog.getLatestDialog();
            assertNotSame(error, right);
            assertTrue(right.isShowing());
            // Only the right answer paid anything, so cash is 0.20.
            assertEquals(0.20, user().getDouble("cash"), 1e-9);
        } finally {
            AppConfig.reviewing = 0;
        }
    }

    @Test
    public void questionnaireOnThirdRightInARowIsSubmitted() throws Exception {
        View page = openNewQuiz(launch());
        String[] rights = {"小幸运", "晴天"};
        // Two rights answers collected one after another; the third right answer in a row, "王菲",
        // opens the questionnaire instead of the plain reward dialog.
        for (String name : rights) {
            option(page, name).performClick();
            runLooper(1500);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_get_reward).performClick();
            runLooper(1500);
        }
        option(page, "王菲").performClick();
        runLooper(1500);
        Dialog questionnaire = ShadowDialog.getLatestDialog();
        assertEquals("+0.25元", text(questionnaire, R.id.content));
        // Submitting with nothing ticked is refused with a toast and the dialog stays open.
        questionnaire.findViewById(R.id.right).performClick();
        assertTrue(ShadowToast.showedToast("为了向您提供更有趣的题目，请您选择选项后领取红包"));
        // One age option and two style options are ticked; after that the submit goes through and
        // closes the dialog.
        tick(questionnaire, "18-30岁", "流行", "民谣");
        questionnaire.findViewById(R.id.right).performClick();
        runLooper(1500);
        assertFalse(questionnaire.isShowing());
        // the server took this source's questionnaire: a second one is refused
        assertEquals("问卷已提交", api("/behaviors/answer_summit",
                "{\"source\":\"config\",\"answer_list\":\"[{\\\"id\\\":1}]\"}").getString("message"));
    }

    @Test
    public void guideWithdrawThenWithdrawDialogLeadsToMyPage() throws Exception {
        // question 104 forces a video on load and moves on by itself: answered here beforehand
        answerRight(4);
        // Both earlier answers go straight to the server, before the activity starts, so the quiz
        // opens on a later question.
        answerRight(1);
        HomeActivity activity = launch();
        View page = openNewQuiz(activity);
        // no questionnaire in the config: the third right in a row opens the guide instead
        org.json.JSONArray conf = AppConfig.answerConf;
        AppConfig.answerConf = null;
        try {
            option(page, "晴天").performClick();
            runLooper(1500);
        } finally {
            AppConfig.answerConf = conf;
        }
        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide's second line is checked against the formatted string resource rather than a
        // literal, with 2 as its argument.
        assertEquals("+0.20元", text(guide, R.id.content));
        assertEquals(activity.getString(R.string.get_reward_text_2, "2"), text(guide, R.id.content_2));
        // The left button closes the guide and lets the quiz go on.
        guide.findViewById(R.id.left).performClick();
        runLooper(1500);

        option(page, "王菲").performClick();
        runLooper(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_get_reward).performClick();
        runLooper(1500);
        option(page, "大话西游").performClick();
        runLooper(1500);
        Dialog withdraw = ShadowDialog.getLatestDialog();
        assertEquals("+0.35元", text(withdraw, R.id.title));
        // Logs are cleared so that only the "onJump" entries from the withdraw click are counted.
        ShadowLog.clear();
        withdraw.findViewById(R.id.right).performClick();
        runLooper(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_MY_PAGE).isVisible());
        // Counts log entries whose message is exactly "onJump"; one entry means the withdraw click
        // moved the quiz on a single time.
        long jumps = ShadowLog.getLogs().stream().filter(l -> "onJump".equals(l.msg)).count();
        assertEquals("the quiz moves on once", 1, jumps);
    }

    /** The luck list is built again on the activity it is shown on once the first one is gone. */
    @Test
    public void luckListDialogFollowsItsActivity() throws Exception {
        // The entry is built from the server's lucky_day_info reply with Gson.
        LuckListEntry entry = new Gson().fromJson(api("/reward/lucky_day_info", "{}").toString(), LuckListEntry.class);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Clearing the static dialog makes the first call build a new one on the first activity.
        DialogHelper.luckListDialog = null;
        DialogHelper.showLuckListDialog(first.get(), entry);
        DialogHelper.luckListDialog.dismiss();
        first.destroy();
        Activity second = Robolectric.setupActivity(Activity.class);
        DialogHelper.showLuckListDialog(second, entry);
        assertTrue(DialogHelper.luckListDialog.isShowing());
        // The dialog's context wraps the activity it was built on. Its base context being the
        // second activity shows the dialog was rebuilt after the first activity was destroyed.
        assertSame(second, ((ContextWrapper) DialogHelper.luckListDialog.getContext()).getBaseContext());
    }

    @Test
    public void taskQuestionnairePaysItsCoins() throws Exception {
        HomeActivity activity = launch();
        // The questions come from the server config's answer_conf array, parsed into
        // AnswerListBean the same way as for the task page.
        String conf = api("/config", "{}").getJSONObject("data").getJSONObject("config_data").getJSONArray("answer_conf").toString();
        List<TaskEntity.AnswerListBean> questions = new Gson().fromJson(conf, new TypeToken<ArrayList<TaskEntity.AnswerListBean>>() { }.getType());
        DialogHelper.showTaskQuestionDialog(activity, questions);
        runLooper(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only one question is answered, so the submit is refused with a toast; the second tick
        // completes the questionnaire.
        tick(dialog, "18岁以下");
        dialog.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.showedToast("请完成问卷后再次提交"));
        tick(dialog, "古风");
        dialog.findViewById(R.id.tv_submit).performClick();
        runLooper(1500);
        assertFalse(dialog.isShowing());
        // The toast shows the 500 coins, and the server's user record and AdManager's count both
        // agree.
        assertTrue(ShadowToast.showedToast("500"));
        assertEquals(500, user().getLong("coin"));
        assertEquals(500, AdManager.getInstance().getCoinCount());
    }

    @Test
    public void taskRewardDialogRefreshesAndPaysThroughAd() throws Exception {
        HomeActivity activity = launch();
        AnswerEntity answer = entity(answerRight(1));
        List<String> calls = new ArrayList<>();
        DialogHelper.RewardListener listener = new DialogHelper.RewardListener() {
            public void onRewardClick() { calls.add("click"); }
            public void onClose() { calls.add("close"); }
        };
        DialogHelper.showTaskRewardDialog(activity, answer, DialogHelper.taskDialogTag);
        runLooper(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("看视频3-5倍奖励", text(dialog, R.id.go_next));
        // As first shown, the dialog offers the 3-5x video and hides desc_tips2.
        assertEquals(View.GONE, dialog.findViewById(R.id.desc_tips2).getVisibility());

        // Both refresh calls act on the dialog already showing. The plain one writes the amount
        // into desc and hides go_wallet. The Alt one writes it into desc_tips and leaves desc
        // INVISIBLE.
        DialogHelper.refreshRewardDialog(500, 0, listener);
        assertEquals("+500", text(dialog, R.id.desc));
        assertEquals(View.GONE, dialog.findViewById(R.id.go_wallet).getVisibility());
        DialogHelper.refreshRewardDialogAlt(500, 0, listener);
        assertEquals("+500", text(dialog, R.id.desc_tips));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.desc).getVisibility());
        // tv_time closes the dialog and reports only onClose; the listener records no click.
        dialog.findViewById(R.id.tv_time).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[close]", calls.toString());

        DialogHelper.showTaskRewardDialog(activity, answer, DialogHelper.taskDialogTag);
        runLooper(300);
        Dialog again = ShadowDialog.getLatestDialog();
        // On a freshly opened dialog, go_wallet pays through the reward ad, which brings cash to
        // 0.40.
        again.findViewById(R.id.go_wallet).performClick();
        runLooper(1500);
        assertFalse(again.isShowing());
        assertEquals(0.40, user().getDouble("cash"), 1e-9);
    }

    @Test
    public void boxRewardDialogForcedAndOptional() throws Exception {
        HomeActivity activity = launch();
        AnswerEntity answer = entity(answerRight(2));

        Calls forced = new Calls();
        // Type 1 is the forced box: its button plays the ad, pays, and continues with the answer
        // text ending in 1.
        DialogHelper.showBoxRewardDialog(activity, 1, 0, answer, forced);
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("+0.20元", text(box, R.id.tv_reward));
        box.findViewById(R.id.tv_answer_right_btn).performClick();
        runLooper(1500);
        assertEquals("[rewarded, continue true, answer +0.10元|恭喜获得宝藏视频奖励|1]", forced.list.toString());

        // optional box (type 2): skipping is allowed unless the box ad is enforced
        Calls skipped = new Calls();
        DialogHelper.showBoxRewardDialog(activity, 2, 0, answer, skipped);
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_next).performClick();
        runLooper(1000);
        assertEquals("[skip]", skipped.list.toString());
        Calls enforced = new Calls();
        // With the enforce flag set to 1, the skip area also plays the ad. The result ends in 0
        // instead of 1 and no skip is reported.
        DialogHelper.showBoxRewardDialog(activity, 2, 1, answer, enforced);
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_next).performClick();
        runLooper(1500);
        assertEquals("[rewarded, continue true, answer +0.10元|恭喜获得宝藏视频奖励|0]", enforced.list.toString());
        assertEquals(0.40, user().getDouble("cash"), 1e-9);
    }
}
