/*
 * Tests HomeActivity's start and its page switching. launch clears the two first-enter flags,
 * builds the activity and runs the looper, and start returns the activity. shown finds the single
 * visible BaseFragment and fails if a second one is visible. The tests switch pages by tab clicks,
 * PageNavigator.navigateTo, a MessageEvent with code 2 and setCurrentItem with and without a key.
 * They check that pages are kept and shown again, that header clicks depend on login, and that a
 * second activity plays its feed.
 */
package com.callevex.video.home;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.callevex.video.customview.TitleView;
import com.callevex.video.home.me.MyFragment;
import com.callevex.video.home.play.FastPlayVideoFragment;
import com.callevex.video.home.play.FastPlayVideoFragmentNew;
import com.callevex.video.home.play.VideoAnswerFragment;
import com.callevex.video.home.play.VideoPlayer;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ads.loader.LoginHelper;
import ads.loader.PageNavigator;
import ads.loader.SpUtil;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Start, header bar, and switching pages by tab, PageNavigator, MessageEvent(2, key) and setCurrentItem. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest extends AppTestBase {

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle on to
     * destroy.
     */
    private ActivityController<HomeActivity> launch() throws Exception {
        SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        SpUtil.putBoolean("file_user_data", "is_first_enter_show", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        runLooper(1500);
        return controller;
    }

    private HomeActivity start() throws Exception {
        return launch().get();
    }

    /**
     * Returns null when no page is visible. The assertNull fails as soon as a second visible page
     * is found.
     */
    private static Fragment shown(HomeActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.liquid.box.fragment.BaseFragment && !f.isHidden()) {
                assertNull("only one page may be shown", visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void startsOnAnswerPageWithHeaderBar() throws Exception {
        HomeActivity activity = start();
        Fragment page = shown(activity);
        assertTrue(page instanceof FastPlayVideoFragment);
        assertEquals(HomeActivity.KEY_ANSWER_PAGE, page.getTag());
        TitleView title = page.getView().findViewById(R.id.title_view_top);
        assertEquals(View.VISIBLE, title.getVisibility());
        // A fresh account shows "0.0元" and Lv.1 in the header.
        assertEquals("0.0元", title.cashText.getText().toString());
        assertEquals("Lv.1", ((android.widget.TextView) title.findViewById(R.id.tv_level)).getText().toString());
    }

    @Test
    public void switchesPagesEveryWay() throws Exception {
        HomeActivity activity = start();
        Fragment answer = shown(activity);

        activity.findViewById(R.id.tab_my).performClick();
        runLooper(300);
        assertTrue(shown(activity) instanceof MyFragment);
        // The page being hidden must also lose its user-visible hint.
        assertFalse(answer.getUserVisibleHint());

        PageNavigator.navigateTo(HomeActivity.KEY_ANSWER_PAGE);
        runLooper(300);
        assertSame("a page is kept and shown again, not made anew", answer, shown(activity));
        assertTrue(answer.getUserVisibleHint());

        // Code 2 with a page key switches to that page.
        EventBus.getDefault().post(new MessageEvent(2, HomeActivity.KEY_VIDEO_PAGE));
        runLooper(300);
        assertTrue(shown(activity) instanceof VideoAnswerFragment);

        // another code on the bus is not a page switch
        EventBus.getDefault().post(new MessageEvent(6, HomeActivity.KEY_MY_PAGE));
        runLooper(300);
        assertTrue(shown(activity) instanceof VideoAnswerFragment);

        activity.setCurrentItem(HomeActivity.KEY_ANSWER_NEW_PAGE);
        runLooper(300);
        assertTrue(shown(activity) instanceof FastPlayVideoFragmentNew);

        // With no key, setCurrentItem lands on the my page.
        activity.setCurrentItem();
        runLooper(300);
        assertTrue(shown(activity) instanceof MyFragment);
        int pages = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.liquid.box.fragment.BaseFragment) pages++;
        }
        // The answer, my, video and new answer pages each exist once, however many times they were
        // shown.
        assertEquals(4, pages);
    }

    @Test
    public void headerBarLeadsToMyPageOnlyWhenLoggedIn() throws Exception {
        HomeActivity activity = start();
        TitleView title = shown(activity).getView().findViewById(R.id.title_view_top);

        // While logged out, tapping the cash opens the WeChat login dialog instead of the my page.
        title.cashText.performClick();
        // (checked before the looper runs: the dialog's agreement link colour is a hidden value)
        assertNotNull("logged out: the WeChat login dialog opens", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ib_wx_login_btn));
        ShadowDialog.getLatestDialog().dismiss();
        runLooper(300);
        assertTrue(shown(activity) instanceof FastPlayVideoFragment);

        // Logging in goes through the server, so the looper runs for a while before the next tap.
        LoginHelper.login("code-1");
        runLooper(1500);
        title.findViewById(R.id.img_head).performClick();
        runLooper(300);
        assertTrue(shown(activity) instanceof MyFragment);
    }

    @Test
    public void secondActivityAfterLeavingFromMyPagePlaysItsFeed() throws Exception {
        ActivityController<HomeActivity> first = launch();
        first.get().findViewById(R.id.tab_video).performClick();
        runLooper(700);
        first.get().findViewById(R.id.tab_my).performClick();
        runLooper(700);
        // The first activity is destroyed after visiting the video tab and then the my tab.
        first.pause().stop().destroy();

        HomeActivity again = start();
        // The static autoPlayEnabled flag must be on for the new activity.
        assertTrue(VideoPlayer.autoPlayEnabled);
        VideoPlayer player = shown(again).getView().findViewById(R.id.video_layout);
        // The new activity's visible page starts preparing its first video.
        assertEquals("the launch page's first video plays", Jzvd.STATE_PREPARING, player.state);
    }
}
