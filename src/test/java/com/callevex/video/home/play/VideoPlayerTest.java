/*
 * Robolectric tests for the feed's VideoPlayer. Before each test, a ShadowMediaPlayer provider
 * gives every clip 15000 ms with info 3 at 10 ms and 702/1 at 300 ms. The autoplay and wifi-tip
 * statics are reset, and the test registers on EventBus to collect MessageEvents; after each test
 * it unregisters and releases all videos. playingFeedPlayer finds the feed's player in the window,
 * waits for it to prepare, hands it a SurfaceTexture as a GPU would, and waits for playback plus a
 * code-6 event. await polls at most 100 times at 50 ms, about 5 s, and never fails by itself; the
 * asserts that follow it do.
 */
package com.callevex.video.home.play;

import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.HomeActivity;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;

import static ads.loader.RewardFlowTest.seedAdPlacement;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The feed's player; the test hands it the surface a GPU would. Clips report info 3 at 10 ms, 702/1 at 300 ms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoPlayerTest extends AppTestBase {
    /**
     * Filled by onEvent on the posting thread; offlineTapsOtherInfosAndTheWifiTip clears it so
     * only its own direct onInfo calls are counted.
     */
    private final List<MessageEvent> events = new ArrayList<>();
    private ConnectivityManager cm;

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) runLooper(50);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUpPlayerWorld() {
        // MediaInfo(15000, 0) gives a 15000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(15000, 0);
            info.scheduleInfoAtOffset(10, 3, 0);
            info.scheduleInfoAtOffset(300, 702, 1);
            return info;
        });
        // These are statics, so they are reset here because an earlier test may have turned
        // autoplay off by leaving the feed or shown the tip.
        VideoPlayer.autoPlayEnabled = true;
        VideoPlayer.wifiTipShown = false;
        Jzvd.WIFI_TIP_DIALOG_SHOWED = false;
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownPlayerWorld() {
        EventBus.getDefault().unregister(this);
        Jzvd.releaseAllVideos();
    }

    /**
     * Depth-first search of the view tree. It returns the first VideoPlayer met, or null when
     * there is none.
     */
    private static VideoPlayer find(View v) {
        if (v instanceof VideoPlayer) return (VideoPlayer) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoPlayer p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private VideoPlayer playingFeedPlayer(HomeActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        await(() -> find(root) != null && find(root).state == Jzvd.STATE_PREPARING);
        VideoPlayer player = find(root);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // The surface callback is called directly with a new SurfaceTexture, which lets playback
        // start under Robolectric.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1184);
        // Waits for PLAYING and for the code-6 event that the 702/1 info at 300 ms leads to.
        await(() -> player.state == Jzvd.STATE_PLAYING && events.stream().anyMatch(e -> e.messageCode == 6));
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        return player;
    }

    /**
     * Installs a network of the given type, connected or disconnected.
     */
    private void setNetwork(int type, boolean connected) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void tapPausesAndResumesAndHiddenFeedDoesNotStart() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VideoPlayer player = playingFeedPlayer(activity);
        // 702 with extra 1 is scheduled once per clip, so exactly one code-6 event arrives and its
        // message is "1".
        assertEquals("702 with extra 1 is posted once", 1, events.stream().filter(e -> e.messageCode == 6).count());
        assertEquals("1", events.stream().filter(e -> e.messageCode == 6).findFirst().get().message);

        // A tap on the surface toggles between pause and play, and start_other is visible only
        // while paused.
        View surface = player.findViewById(R.id.surface_container);
        surface.performClick();
        assertEquals(Jzvd.STATE_PAUSE, player.state);
        assertEquals(View.VISIBLE, player.findViewById(R.id.start_other).getVisibility());
        surface.performClick();
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        assertEquals(View.GONE, player.findViewById(R.id.start_other).getVisibility());

        // leaving the feed turns autoplay off and releases the player; a start is then ignored
        activity.findViewById(R.id.tab_my).performClick();
        runLooper(800);
        assertFalse(VideoPlayer.autoPlayEnabled);
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        // With autoplay off, startVideo leaves the released player in NORMAL.
        player.startVideo();
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        // Returning to the answer tab turns autoplay back on, and the same player object prepares
        // again.
        activity.findViewById(R.id.tab_answer).performClick();
        runLooper(800);
        assertTrue(VideoPlayer.autoPlayEnabled);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
    }

    @Test
    public void adsAndMoreVideosArriveWithoutStoppingThePlayingVideo() throws Exception {
        seedAdPlacement(10); // the first ad goes among the three videos
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VideoPlayer player = playingFeedPlayer(activity);
        RecyclerView list = activity.findViewById(R.id.video_answer_recyclerview);
        // 6000 ms of looper lets the draw ads arrive and be spliced in while the clip keeps
        // playing.
        runLooper(6000);
        assertTrue("the draw ads came into the list", list.getAdapter().getItemCount() > 3);
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        Method load = FastPlayVideoFragment.class.getDeclaredMethod("loadVideoList", boolean.class);
        load.setAccessible(true);
        int count = list.getAdapter().getItemCount();
        load.invoke(activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.KEY_ANSWER_PAGE), true);
        runLooper(1000);
        // A load-more adds three pages and must not stop the playing video.
        assertEquals(count + 3, list.getAdapter().getItemCount());
        assertEquals(Jzvd.STATE_PLAYING, player.state);
    }

    @Test
    public void offlineTapsOtherInfosAndTheWifiTip() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VideoPlayer player = playingFeedPlayer(activity);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline on mobile data, a tap leaves the player PLAYING instead of pausing it.
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        player.findViewById(R.id.surface_container).performClick();
        assertEquals("taps do nothing offline", Jzvd.STATE_PLAYING, player.state);
        shadowOf(cm).setActiveNetworkInfo(online);

        events.clear();
        // Calls onInfo directly: 702 with extra 0 and 701 with extra 1 post nothing, and only 702
        // with extra 1 posts a code-6 event.
        player.onInfo(702, 0);
        player.onInfo(701, 1);
        assertTrue(events.isEmpty());
        player.onInfo(702, 1);
        assertEquals(1, events.size());
        assertEquals(6, events.get(0).messageCode);

        // the mobile-data tip shows once per process, never on wifi
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // On wifi no toast is shown. On connected mobile data one toast with the data warning
        // appears and wifiTipShown is set.
        player.showWifiDialog();
        assertEquals(0, ShadowToast.shownToastCount());
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        player.showWifiDialog();
        assertEquals(1, ShadowToast.shownToastCount());
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_desc);
        assertEquals("当前非wifi环境，请注意流量消耗", tip.getText().toString());
        assertTrue(VideoPlayer.wifiTipShown);
        // wifiTipShown is static, so even a new player shows no second toast in the same process.
        new VideoPlayer(activity).showWifiDialog();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
