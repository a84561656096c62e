package com.callevex.video.home.play;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.HomeActivity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.video.bean.VideoAdEntity;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ads.loader.AppConfig;
import ads.loader.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the plain video feed, with draw ads spliced in after each load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoAnswerFragmentTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void videosLoadAndDrawAdsAreSplicedInAfterEachLoad() throws Exception {
        AppConfig.streamCount = 1; // one ad a load (the config sends 3, placed at random): the counts below are exact
        SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        SpUtil.putBoolean("file_user_data", "is_first_enter_show", false);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runLooper(800);
        activity.findViewById(R.id.tab_video).performClick();
        runLooper(1500);
        VideoAnswerFragment fragment = (VideoAnswerFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_VIDEO_PAGE);
        RecyclerView list = fragment.getView().findViewById(R.id.video_answer_recyclerview);
        Field f = VideoAnswerFragment.class.getDeclaredField("videoList");
        f.setAccessible(true);
        List<VideoItemEntity> items = (List<VideoItemEntity>) f.get(fragment);
        int adsAfterFirst = ads(items);
        assertEquals(3 + adsAfterFirst, items.size());
        assertTrue("at most streamCount ads per load", adsAfterFirst <= 1);

        // swiping to page 1 is near the end: more videos load, and their ad is always placed
        list.smoothScrollToPosition(1);
        runLooper(1500);
        assertEquals(adsAfterFirst + 1, ads(items));
        assertEquals(7 + adsAfterFirst, items.size());
        assertEquals(items.size(), list.getAdapter().getItemCount());
        List<String> vids = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            VideoItemEntity item = items.get(i);
            if (item.type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                assertTrue("an ad never comes before the second video", i >= 2);
                assertTrue(item.ads != null);
            } else {
                vids.add(item.videoEntity.getVid());
            }
        }
        // two whole batches of the server's round robin, in order
        assertTrue(vids.toString(), vids.toString().equals("[v4, v5, v6, v1, v2, v3]") || vids.toString().equals("[v1, v2, v3, v4, v5, v6]"));
    }

    private static int ads(List<VideoItemEntity> items) {
        int n = 0;
        for (VideoItemEntity item : items) {
            if (item.type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) n++;
        }
        return n;
    }
}
