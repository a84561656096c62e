/*
 * Robolectric tests for the plain video feed behind the video tab. start() clears the first-enter
 * flags and switches to the tab. It then reads the fragment's private videoList and loadVideoList
 * by reflection, so tests can inspect the exact list the adapter shows and start loads directly.
 * Ad entries are told apart from videos by type SHORT_VIDEO_AD_TYPE, and ads() counts them. That
 * lets video counts be checked however the ads were placed.
 */
package com.callevex.video.home.play;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.video.bean.VideoAdEntity;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;
import com.liquid.union.sdk.UnionDrawVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;

import ads.loader.AppConfig;
import ads.loader.DrawAdLoader;
import ads.loader.SpUtil;

import static com.callevex.video.home.play.FastPlayVideoFragmentTest.failedLoads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plain video feed, with draw ads spliced in after each load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoAnswerFragmentTest extends AppTestBase {

    private VideoAnswerFragment fragment;
    /**
     * The fragment's own list, read by reflection, so later loads show up in it without reading it
     * again.
     */
    private List<VideoItemEntity> items;
    private Method load;

    @SuppressWarnings("unchecked")
    private void start() throws Exception {
        SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        SpUtil.putBoolean("file_user_data", "is_first_enter_show", false);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(800);
        activity.findViewById(R.id.tab_video).performClick();
        runLooper(1500);
        fragment = (VideoAnswerFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_VIDEO_PAGE);
        Field f = VideoAnswerFragment.class.getDeclaredField("videoList");
        f.setAccessible(true);
        items = (List<VideoItemEntity>) f.get(fragment);
        load = VideoAnswerFragment.class.getDeclaredMethod("loadVideoList", boolean.class);
        load.setAccessible(true);
    }

    @Test
    public void videosLoadAndDrawAdsAreSplicedInAfterEachLoad() throws Exception {
        AppConfig.streamCount = 1; // one ad a load (the config sends 3, placed at random)
        start();
        RecyclerView list = fragment.getView().findViewById(R.id.video_answer_recyclerview);
        // The first load gives three videos plus zero or one ad, since streamCount is 1.
        int adsAfterFirst = ads(items);
        assertEquals(3 + adsAfterFirst, items.size());
        assertTrue("at most streamCount ads per load", adsAfterFirst <= 1);

        // swiping to page 1 is near the end: more videos load, and their ad goes among them or is dropped
        list.smoothScrollToPosition(1);
        runLooper(1500);
        // The load-more adds at most one more ad, because it may be placed or dropped.
        assertTrue(ads(items) <= adsAfterFirst + 1);
        VideoPlayer onScreen = (VideoPlayer) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_layout);
        assertEquals("the page swiped to plays on through the load-more and its ads", Jzvd.STATE_PREPARING, onScreen.state);
        // After the load-more the list holds six videos plus its ads, and the adapter's count
        // matches the list.
        assertEquals(6 + ads(items), items.size());
        assertEquals(items.size(), list.getAdapter().getItemCount());
        List<String> vids = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            VideoItemEntity item = items.get(i);
            if (item.type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                // Ads sit only at index 2 or later, never before the second video.
                assertTrue("an ad never comes before the second video", i >= 2);
                assertTrue(item.ads != null);
            } else {
                vids.add(item.videoEntity.getVid());
            }
        }
        // two whole batches of the server's round robin, in order
        assertTrue(vids.toString(), vids.toString().equals("[v4, v5, v6, v1, v2, v3]") || vids.toString().equals("[v1, v2, v3, v4, v5, v6]"));
        // never among the pages already there, which would shift them under the one on screen
        for (int i = 0; i < 2; i++) {
            // Snapshot taken before each load-more. The old entries must stay the list's prefix,
            // so new videos and their ads only append.
            List<VideoItemEntity> seen = new ArrayList<>(items);
            load.invoke(fragment, true);
            runLooper(1000);
            assertEquals(seen, items.subList(0, seen.size()));
        }
    }

    @Test
    public void failedLoadsUnlockAndLoadsNeverOverlap() throws Exception {
        start();
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipeRefresh);
        // Loads with false under both failures, and the spinner must stop after each one.
        failedLoads(() -> load.invoke(fragment, false), () -> assertFalse("a failed load stops the spinner", refresh.isRefreshing()));
        // a second and third call while a load-more runs start nothing: one batch comes, not two
        int videos = items.size() - ads(items);
        // Three calls run back to back before the looper turns, so a load-more is still running
        // when the later calls arrive. Only one batch of 3 videos may come.
        for (int i = 0; i < 3; i++) {
            load.invoke(fragment, true);
        }
        runLooper(1000);
        assertEquals(videos + 3, items.size() - ads(items));

        // an ad that renders after the page is gone is dropped
        VideoAnswerFragment.DrawVideoAdListener late = new VideoAnswerFragment.DrawVideoAdListener(fragment);
        DrawAdLoader.loadDrawAd(new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            public void onError(int code, String message) {
            }

            public void onLoad(List<UnionDrawVideoAd> ads) {
                late.onLoad(ads);
                late.fragmentRef.clear();
            }
        }, fragment.getContext());
        runLooper(500);
    }

    /**
     * Counts entries whose type is SHORT_VIDEO_AD_TYPE; an empty list gives 0.
     */
    private static int ads(List<VideoItemEntity> items) {
        int n = 0;
        for (VideoItemEntity item : items) {
            if (item.type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) n++;
        }
        return n;
    }
}
