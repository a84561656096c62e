/*
 * Robolectric tests for the second quiz layout, which is reached by clicking its tab in
 * HomeActivity after a login. Each test calls start() to build the activity, switch to the tab and
 * fetch the fragment by its tag. It then clicks one of the two answer items and checks the outcome
 * in two places: the page's own views and dialogs, and the server's counters through helpers
 * shared with FastPlayVideoFragmentTest. The two items may show their answers in either order, so
 * tests pick an item by its text. Pair checks accept both orders of items().
 */
package com.callevex.video.home.play;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.callevex.video.customview.AnswerItemView;
import com.callevex.video.home.HomeActivity;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ads.loader.DialogHelper;
import ads.loader.LoginHelper;

import java.lang.reflect.Method;

import cn.jzvd.Jzvd;

import static com.callevex.video.home.play.FastPlayVideoFragmentTest.answersReceived;
import static com.callevex.video.home.play.FastPlayVideoFragmentTest.cash;
import static com.callevex.video.home.play.FastPlayVideoFragmentTest.failedLoads;
import static com.callevex.video.home.play.FastPlayVideoFragmentTest.feedStatics;
import static com.callevex.video.home.play.FastPlayVideoFragmentTest.solveAllQuestions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The second quiz layout FastPlayVideoFragmentNew, reached by its tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FastPlayVideoFragmentNewTest extends AppTestBase {

    /**
     * Set by start(), and every helper below reads its view, so start() must run first in each
     * test.
     */
    private FastPlayVideoFragmentNew fragment;

    @Before
    public void statics() throws Exception {
        // Clears the first-enter flags in the store that the other quiz feed's tests also use, so
        // no guide covers the page.
        feedStatics();
    }

    private HomeActivity activity;

    /**
     * Login comes first so the page loads as a logged-in user. Each runLooper wait lets the login,
     * the activity setup and the tab switch settle before the fragment is looked up by the tag
     * HomeActivity gives it.
     */
    private void start() throws Exception {
        LoginHelper.login("code-1");
        runLooper(500);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(1000);
        activity.findViewById(R.id.tab_answer_new).performClick();
        runLooper(1500);
        fragment = (FastPlayVideoFragmentNew) activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_ANSWER_NEW_PAGE);
    }

    /**
     * Returns item1 when its text equals name, otherwise item2 without checking it, so a name
     * shown on neither item yields item2.
     */
    private AnswerItemView item(String name) {
        AnswerItemView left = fragment.getView().findViewById(R.id.item1);
        AnswerItemView right = fragment.getView().findViewById(R.id.item2);
        return name.equals(left.getText().toString()) ? left : right;
    }

    /**
     * Joins the texts of item1 and item2 with a bar, as in "A|B". Callers compare against both
     * orders because the pair's placement is not fixed.
     */
    private String items() {
        return ((TextView) fragment.getView().findViewById(R.id.item1)).getText() + "|" + ((TextView) fragment.getView().findViewById(R.id.item2)).getText();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void rightAnswerDialogThenNextQuestion() throws Exception {
        start();
        // The tab's player is expected to be preparing as soon as the page shows.
        assertEquals("the tab's video plays", Jzvd.STATE_PREPARING, ((VideoPlayer) fragment.getView().findViewById(R.id.video_layout)).state);
        assertEquals("视频里的歌曲叫什么？", ((TextView) fragment.getView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(items().equals("小幸运|后来") || items().equals("后来|小幸运"));
        item("小幸运").performClick();
        runLooper(800);
        assertEquals(1, answersReceived());
        assertEquals(0.30, cash(), 1e-9);
        // The right-answer dialog is the latest one shown. Its reward text and the page's cash
        // label must both match the 0.30 that the server credited.
        Dialog right = ShadowDialog.getLatestDialog();
        assertTrue(right.isShowing());
        assertEquals("+0.30元", text(right, R.id.tv_reward));
        assertEquals("领取奖励", text(right, R.id.tv_get_reward));
        assertEquals("+0.30元", ((TextView) fragment.getView().findViewById(R.id.cash_tv)).getText().toString());

        // Taking the reward must both close the dialog and replace the pair with the next
        // question's answers.
        right.findViewById(R.id.tv_get_reward).performClick();
        runLooper(800);
        assertTrue(!right.isShowing());
        assertTrue(items().equals("晴天|稻香") || items().equals("稻香|晴天"));
    }

    @Test
    public void wrongAnswerDialogThenNextQuestion() throws Exception {
        start();
        // A wrong answer still counts on the server (1 received) but leaves cash at 0.
        item("后来").performClick();
        runLooper(800);
        assertEquals(1, answersReceived());
        assertEquals(0.0, cash(), 1e-9);
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertTrue(wrong.isShowing());
        assertEquals("下一题", text(wrong, R.id.tv_next_music));
        wrong.findViewById(R.id.tv_next_music).performClick();
        runLooper(800);
        assertTrue(!wrong.isShowing());
        assertTrue(items().equals("晴天|稻香") || items().equals("稻香|晴天"));
    }

    @Test
    public void networkFailureOnSubmitShowsExceptionDialog() throws Exception {
        start();
        // Points the API at a closed local port so the submit fails. The real base is restored
        // before answersReceived() runs, so that call reaches the server again.
        String base = System.getProperty("api.base");
        System.setProperty("api.base", "http://127.0.0.1:1");
        item("后来").performClick();
        runLooper(800);
        System.setProperty("api.base", base);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("网络异常", text(error, R.id.tv_strTitleInfo));
        // The failed submit never got through, so the server's count stays 0.
        assertEquals(0, answersReceived());
        error.findViewById(R.id.ib_watch_ad).performClick();
        runLooper(800);
        assertTrue("its button goes on to the next question", items().equals("晴天|稻香") || items().equals("稻香|晴天"));

    }

    @Test
    public void viewMadeAgainAndFailedListLoadsStillGoOn() throws Exception {
        start();
        // a view made again (detach, attach) loads the next question
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        runLooper(1500);
        assertTrue(items().equals("晴天|稻香") || items().equals("稻香|晴天"));
        // failed list loads leave the next one free, and it brings the next question
        Method load = FastPlayVideoFragmentNew.class.getDeclaredMethod("loadVideoList", boolean.class);
        load.setAccessible(true);
        // failedLoads calls it once against a closed port and once against a path the server
        // refuses, with an empty check. The plain call that follows must still load, which shows
        // that failed loads leave no load blocked.
        failedLoads(() -> load.invoke(fragment, true), () -> { });
        load.invoke(fragment, true);
        runLooper(800);
        assertTrue(items().equals("王菲|那英") || items().equals("那英|王菲"));
        // and the answer dialogs still reach the page: the wrong one's button goes on
        item("那英").performClick();
        runLooper(800);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_next_music).performClick();
        runLooper(800);
        assertTrue(!items().contains("王菲"));
    }

    @Test
    public void allSolvedShowsEndText() throws Exception {
        // Every question is answered on the server before the activity exists, so the first load
        // finds none left and the end text shows.
        solveAllQuestions();
        start();
        TextView end = fragment.getView().findViewById(R.id.tv_end_text);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals("恭喜你，已答完全部题目！", end.getText().toString());
    }
}
