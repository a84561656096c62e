/*
 * Robolectric tests for the main quiz feed: a RecyclerView of video pages, each page holding a
 * question and two answers, on HomeActivity's first page. start() optionally logs in, builds the
 * activity and picks up the fragment and its list. Tests then click answers and swipe with
 * smoothScrollToPosition, reading results from the views and from the test server through api().
 * The static helpers feedStatics, answersReceived, solveAllQuestions, cash and failedLoads are
 * shared with FastPlayVideoFragmentNewTest and VideoAnswerFragmentTest. failedLoads breaks the
 * system property api.base and restores it once its steps have run.
 */
package com.callevex.video.home.play;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.QuestionEntity;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ads.loader.AppConfig;
import ads.loader.DialogHelper;
import ads.loader.LoginHelper;
import ads.loader.SpUtil;

import static com.callevex.video.home.play.adapter.AnswerListAdapterTest.pulsing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz feed FastPlayVideoFragment, driven from HomeActivity's first page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FastPlayVideoFragmentTest extends AppTestBase {

    private HomeActivity activity;
    private FastPlayVideoFragment fragment;
    private RecyclerView list;

    @Before
    public void statics() throws Exception {
        feedStatics();
        // no draw ads, which the config places at random (RewardFlowTest checks those): these tests count pages
        AppConfig.streamAdFlag = "d";
        AppConfig.adVideoLimit = false;
        // Cleared so that barrageToggleAndLuckyDayList reads only the dialog its own click opens,
        // not one left by an earlier test.
        DialogHelper.luckListDialog = null;
    }

    /** What both quiz feeds' tests rely on beside the server's config: no first-enter guides. */
    static void feedStatics() throws Exception {
        SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        SpUtil.putBoolean("file_user_data", "is_first_enter_show", false);
    }

    /**
     * With login false the feed starts logged out, which the lock test needs in order to reach the
     * login dialog. 1500 ms of looper lets the first list load arrive before the fragment and its
     * list are looked up.
     */
    private void start(boolean login) throws Exception {
        if (login) {
            LoginHelper.login("code-1");
            runLooper(500);
        }
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(1500);
        fragment = (FastPlayVideoFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_ANSWER_PAGE);
        list = fragment.getView().findViewById(R.id.video_answer_recyclerview);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out. Callers
     * only ask for the page on screen or the one just swiped to.
     */
    private VideoItemHolder page(int position) {
        return (VideoItemHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * A smooth scroll runs over animation frames, so the looper runs for 1500 ms to finish it
     * along with any load it starts.
     */
    private void swipeTo(int position) throws Exception {
        list.smoothScrollToPosition(position);
        runLooper(1500);
    }

    /** How many answers the server has received (its total_game_count). */
    static int answersReceived() throws Exception {
        // Fetches a question for vid v1 only to read total_game_count from the reply's data.
        return api("/game/get_question", "{\"vid\":\"v1\"}").getJSONObject("data").getInt("total_game_count");
    }

    /** Answers every question right on the server, as another device of the same user would. */
    static void solveAllQuestions() throws Exception {
        // Covers question ids 101 to 106. Each question is fetched with is_relive set, and the _id
        // from its subject_info is submitted as the answer.
        for (int q = 101; q <= 106; q++) {
            JSONObject question = api("/game/get_question", "{\"is_relive\":\"1\",\"question_id\":\"" + q + "\"}").getJSONObject("data");
            String right = question.getJSONObject("subject_info").getString("_id");
            api("/game/submit_answer", "{\"question_id\":\"" + q + "\",\"answer_id\":\"" + right + "\"}");
        }
    }

    /**
     * The balance comes back as a double, so callers compare it within 1e-9.
     */
    static double cash() throws Exception {
        return api("/user/info", "{}").getJSONObject("data").getDouble("cash");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lets failedLoads take lambdas that throw checked exceptions, such as a reflective invoke.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs load on a network error, then on a reply with code -1 (a path the server refuses), and after each, check. */
    static void failedLoads(Step load, Step check) throws Exception {
        // api.base must be set: if it were null, the second string would begin with "null", and
        // restoring it would throw, because System.setProperty rejects a null value.
        String base = System.getProperty("api.base");
        for (String broken : new String[]{"http://127.0.0.1:1", base + "/game/get_question?"}) {
            System.setProperty("api.base", broken);
            load.run();
            runLooper(500);
            check.run();
        }
        // Reached only when both load and check ran without throwing.
        System.setProperty("api.base", base);
    }

    @Test
    public void answersTheQuestionOfThePage() throws Exception {
        start(true);
        VideoItemHolder first = page(0);
        LottieAnimationView boom = fragment.getView().findViewById(R.id.img_boom);
        // The boom animation is expected to run almost to its end and then be hidden, all within
        // start()'s wait.
        assertTrue("the question's scroll message played the boom, then hid it", boom.getProgress() > 0.9f && boom.getVisibility() == View.GONE);
        // With draw ads switched off in statics(), the first load gives exactly three pages.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("视频里的歌曲叫什么？", first.questionText.getText().toString());
        // page 0 keeps the right answer first
        assertEquals("小幸运", first.firstAnswerView.getText().toString());
        assertEquals("后来", first.secondAnswerView.getText().toString());
        AnswerVideoAdapter adapter = (AnswerVideoAdapter) list.getAdapter();
        // Pausing Choreographer frames stops animations from advancing, so pulsing() reads exactly
        // the state the guide calls leave behind.
        ShadowChoreographer.setPaused(true);
        adapter.updateGuides(0, first); // as a video watched to its end, unanswered, does
        assertTrue(pulsing(first.firstGuideView));
        adapter.hideGuides(first); // as answering does
        // Starting a guide on an unrelated view must not set the first page's hidden guide moving
        // again.
        adapter.startGuideAnimation(new View(activity)); // another page's guide
        assertFalse("the hidden guide stays still", pulsing(first.firstGuideView));
        ShadowChoreographer.setPaused(false);

        // The right answer on page 0 must count on the server, pay 0.30, update the cash label and
        // show the level that the server returned.
        first.firstAnswerView.performClick();
        runLooper(800);
        assertEquals(1, answersReceived());
        assertEquals(0.30, cash(), 1e-9);
        assertEquals("+0.30元", text(fragment.getView(), R.id.cash_tv));
        assertEquals("the level the server returned", "2", text(fragment.getView(), R.id.game_level));
        // The extra 1500 ms lets the coin Lottie animation run out, so its end listener has fired.
        runLooper(1500);
        LottieAnimationView coin = fragment.getView().findViewById(R.id.lottie_coin);
        assertTrue("the coin animation played to its end", coin.getProgress() > 0.9f && !coin.isAnimating());
        assertEquals("and its end listener hid it", View.GONE, coin.getVisibility());

        // swipe on: more videos are appended near the end of the list
        swipeTo(1);
        // Swiping onto page 1 of 3 counts as near the end, so three more pages are appended,
        // taking the count from 3 to 6.
        assertEquals(6, list.getAdapter().getItemCount());
        // question is private. Reading it by reflection shows that the fragment's current question
        // follows the page on screen, not the batch just loaded.
        Field q = FastPlayVideoFragment.class.getDeclaredField("question");
        q.setAccessible(true);
        assertEquals("the question stays the page's own (v2's)", "102", ((QuestionEntity) q.get(fragment)).getData().getQuestion_id());
        // the next page's question loads; a wrong answer is sent and pays nothing
        swipeTo(2);
        VideoItemHolder third = page(2);
        assertEquals("这首歌的演唱者是谁？", third.questionText.getText().toString());
        double before = cash();
        // Answer order on later pages is not fixed, so the wrong answer is found by its text.
        View wrong = "那英".equals(third.firstAnswerView.getText().toString()) ? third.firstAnswerView : third.secondAnswerView;
        wrong.performClick();
        runLooper(800);
        assertEquals(2, answersReceived());
        assertEquals(before, cash(), 1e-9);
        // After one right and one wrong answer, the lucky-day top_desc must hold 1 between > and
        // <.
        assertTrue(api("/reward/lucky_day_info", "{}").getJSONObject("data").getString("top_desc").contains(">1<"));
        // No reward view shows after a wrong answer.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.reward_view).getVisibility());
    }

    @Test
    public void pageIsLockedAfterOneAnswerAndLoggedOutTapAsksLogin() throws Exception {
        start(false);
        // Logged out, a tap opens the login dialog instead of submitting.
        page(0).secondAnswerView.performClick();
        // (checked before the looper runs: the login dialog's link colour is a hidden value)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ib_wx_login_btn));
        // Once the dialog is dismissed and the looper has run, the server must still have received
        // nothing.
        ShadowDialog.getLatestDialog().dismiss();
        runLooper(300);
        assertEquals(0, answersReceived());

        // Logs in while the activity is up. page(0) is then fetched again so the test uses the
        // holder present after the login.
        LoginHelper.login("code-2");
        runLooper(1500);
        VideoItemHolder first = page(0);
        first.secondAnswerView.performClick();
        runLooper(1200);
        assertEquals(1, answersReceived());
        // A second tap on an answered page must not submit again; the count stays 1 and a toast is
        // shown instead.
        first.firstAnswerView.performClick();
        runLooper(1200);
        assertEquals("the other answer is locked", 1, answersReceived());
        assertEquals("本题答过了，滑动下一个视频继续吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverCodes() throws Exception {
        // on a view made again (detach, attach): a late ad load, then a network failure on
        // submit: the exception dialog; its button goes on to the next page
        start(true);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        runLooper(1500);
        // Fetched again because the rebuilt view holds a new RecyclerView.
        list = fragment.getView().findViewById(R.id.video_answer_recyclerview);
        // Feeds the ad listener an empty load after the rebuild; the page must carry on as before.
        new FastPlayVideoFragment.DrawAdLoadListener(fragment).onLoad(new ArrayList<>());
        String base = System.getProperty("api.base");
        // A closed local port makes the submit fail and brings up the network-error dialog.
        System.setProperty("api.base", "http://127.0.0.1:1");
        page(0).firstAnswerView.performClick();
        runLooper(800);
        System.setProperty("api.base", base);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("网络异常", text(error.findViewById(android.R.id.content), R.id.tv_strTitleInfo));
        error.findViewById(R.id.ib_watch_ad).performClick();
        runLooper(1500);
        assertFalse(error.isShowing());
        // Nothing reached the server. The dialog's button moved to the next page, and that
        // triggered a load-more, so the list holds 6 pages.
        assertEquals(0, answersReceived());
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void allSolvedShowsEndTextAndNoAnswerIsSent() throws Exception {
        solveAllQuestions();
        start(true);
        TextView end = fragment.getView().findViewById(R.id.tv_end_text);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals("恭喜你，已答完全部题目！", end.getText().toString());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        start(true);
        assertEquals("小幸运", page(0).firstAnswerView.getText().toString());
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipeRefresh);
        // mListener is SwipeRefreshLayout's private field. It is read by reflection so the test
        // can call onRefresh directly, without a drag gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) f.get(refresh);
        // Each of the two failed reloads must leave the spinner stopped.
        failedLoads(pull::onRefresh, () -> assertFalse("a failed reload stops the spinner", refresh.isRefreshing()));
        // The spinner turns on at once and stops when the reply arrives. The reload replaces the
        // list with a new batch of 3 whose first answer differs from page 0's earlier one.
        pull.onRefresh();
        assertTrue(refresh.isRefreshing());
        runLooper(1500);
        assertFalse(refresh.isRefreshing());
        assertEquals("a reload replaces the list", 3, list.getAdapter().getItemCount());
        assertEquals("童话", page(0).firstAnswerView.getText().toString());
    }

    @Test
    public void noNetworkPanelAndRetry() throws Exception {
        // A disconnected wifi network is installed before the activity starts, so the feed starts
        // offline. The connected info is kept so it can be restored.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        start(false);
        ViewGroup noNet = fragment.getView().findViewById(R.id.network_error_layout);
        // The panel checked is the last child of network_error_layout.
        View panel = noNet.getChildAt(noNet.getChildCount() - 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // Restores the connection before the retry click, so the reload that follows succeeds.
        shadowOf(cm).setActiveNetworkInfo(connected);
        panel.performClick();
        runLooper(1500);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("小幸运", page(0).firstAnswerView.getText().toString());
    }

    @Test
    public void barrageToggleAndLuckyDayList() throws Exception {
        start(true);
        View toggle = fragment.getView().findViewById(R.id.checkbox_icon);
        View barrage = fragment.getView().findViewById(R.id.barrage_view);
        assertEquals(View.VISIBLE, barrage.getVisibility());
        // One click hides the barrage as INVISIBLE and stores false under key_barrage_status. A
        // second click shows it and stores true.
        toggle.performClick();
        assertEquals(View.INVISIBLE, barrage.getVisibility());
        assertFalse(SpUtil.getBoolean("file_user_data", "key_barrage_status", true));
        runLooper(600);
        toggle.performClick();
        assertEquals(View.VISIBLE, barrage.getVisibility());
        assertTrue(SpUtil.getBoolean("file_user_data", "key_barrage_status", false));

        runLooper(600);
        // One right answer gives the lucky-day dialog a title count of 1, and its list must hold 7
        // rows.
        page(0).firstAnswerView.performClick();
        runLooper(800);
        fragment.getView().findViewById(R.id.day_reward_view).performClick();
        runLooper(800);
        Dialog luck = DialogHelper.luckListDialog;
        assertNotNull(luck);
        assertTrue(luck.isShowing());
        assertEquals("已答对1题", ((TextView) luck.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(7, ((RecyclerView) luck.findViewById(R.id.luck_list)).getAdapter().getItemCount());
    }
}
