/*
 * Drives AdLoader's initSdk and its draw-video, feed and reward-video load paths under
 * Robolectric. Rec records every callback as a string, so each test compares the exact sequence of
 * listener and backup-controller calls. Results are checked only after runLooper lets posted work
 * run. The rules covered: draw and feed send one request per adCount and none for zero or less,
 * while reward sends a single request. A null slot always goes to the listener. Failures go to a
 * backup controller when one is given, but for reward only while that controller is not disabled.
 */
package ads.loader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.liquid.box.AppTestBase;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.utils.UnionRewardAdCountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AdLoader.initSdk, loadDrawVideoAd2, loadFeedAd2, loadRewardVideoAd2, called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest extends AppTestBase {

    /** Records every listener and backup-controller call as one line. */
    static class Rec implements BackupController, UnionDrawVideoAd.UnionDrawVideoAdListener,
            UnionFeedAd.UnionFeedAdListener, UnionRewardVideoAd.UnionRewardVideoAdListener {
        /**
         * Every call in arrival order, formatted so a test can compare whole sequences; ads holds
         * the delivered ad objects in the order of their load or buffer lines.
         */
        final List<String> calls = new ArrayList<>();
        final List<Object> ads = new ArrayList<>();
        /**
         * Value returned by isDisabled: the reward path treats a disabled controller as absent,
         * while the draw and feed paths ignore it.
         */
        boolean disabled;

        public void requestBackup(String source) { calls.add("backup " + source); }
        public void requestBackup(String payload, String extra) { calls.add("backup " + payload + "/" + extra); }
        public void dispatchBackup(List<String> payloads, UnionRewardVideoAd ad) { calls.add("dispatch " + payloads); }
        public void onExtraInfo(String extraInfo) { calls.add("extra " + extraInfo); }
        public void onLoaded() { calls.add("loaded"); }
        public boolean isDisabled() { return disabled; }
        public void useSspForLoadFail() { calls.add("sspFail"); }
        public void resetBufferAd(String bufferKey, FeedAdWrapper feedAd) { calls.add("buffer " + bufferKey); ads.add(feedAd); }
        public void onError(int code, String message) { calls.add("error " + code + " " + message); }
        /**
         * Draw and feed loads pass a list and the line holds its size, so a request that delivers
         * one ad logs "load 1".
         */
        public void onLoad(List list) { calls.add("load " + list.size()); ads.addAll(list); }
        public void onLoad(UnionRewardVideoAd ad) { calls.add("load " + ad.getAdType()); ads.add(ad); }
    }

    /**
     * Builds a slot with the given id and count and an express size of 360x640, which the draw
     * test expects back from onRenderSuccess.
     */
    static UnionAdSlot slot(long id, int count) {
        return new UnionAdSlot.Builder().setSlotId(id).setAdCount(count).setExpressViewAcceptedSize(360, 640).build();
    }

    @Test
    public void initSdkThenFeedAdReportsThroughTheGivenEngine() throws Exception {
        List<String> events = new ArrayList<>();
        int[] configs = {0};
        // The tracker lambda logs each event name with its slot_id, and the last argument is a
        // callback that initSdk must run exactly once.
        AdLoader.initSdk(RuntimeEnvironment.getApplication(), "https://ads.test/", "dev-1", true, "ch",
                (name, params) -> events.add(name + " " + params.get("slot_id")), false, () -> configs[0]++);
        assertEquals(1, configs[0]);

        Rec rec = new Rec();
        AdLoader.loadFeedAd2(slot(77, 1), rec, null);
        runLooper(100);
        assertEquals(Collections.singletonList("load 1"), rec.calls);
        UnionFeedAd ad = (UnionFeedAd) rec.ads.get(0);
        assertEquals("AD", ((TextView) ad.getView()).getText().toString());
        ad.render();
        // Rendering the feed ad reports ad_show through the tracker given to initSdk, tagged with
        // slot 77.
        assertEquals(Collections.singletonList("ad_show 77"), events);
    }

    @Test
    public void drawVideoAdsArriveOncePerRequestWithTheSlotSize() throws Exception {
        Rec rec = new Rec();
        AdLoader.loadDrawVideoAd2(slot(AdLoader.DRAW_SLOT_ID, 2), rec, null);
        runLooper(100);
        // adCount 2 makes two requests, each answered with a one-ad list, which gives two "load 1"
        // lines rather than one "load 2".
        assertEquals(Arrays.asList("load 1", "load 1"), rec.calls);

        List<String> seen = new ArrayList<>();
        UnionDrawVideoAd ad = (UnionDrawVideoAd) rec.ads.get(0);
        ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            public void onRenderSuccess(View view, float w, float h) { seen.add("render " + w + "x" + h); }
            public void onRenderFail(View view, String msg, int code) { seen.add("fail"); }
            public void onAdClick(View view, int type) { seen.add("click"); }
            public void onAdShow(View view, int type) { seen.add("show"); }
        });
        ad.render();
        assertEquals(Collections.singletonList("render 360.0x640.0"), seen);
    }

    @Test
    public void rewardVideoLoadsOnceShowsAndCountsUnlessBaidu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = UnionRewardAdCountUtils.getRewardAdCount();
        Rec rec = new Rec();
        // adCount 3 still makes a single request.
        AdLoader.loadRewardVideoAd2(slot(AdLoader.REWARD_SLOT_ID, 3), "reward", rec, null, "", false);
        runLooper(100);
        assertEquals(Collections.singletonList("load adx"), rec.calls);
        // A load with a listener and the last flag false raises the global reward count by one.
        assertEquals(before + 1, UnionRewardAdCountUtils.getRewardAdCount());

        List<String> seen = new ArrayList<>();
        UnionRewardVideoAd ad = (UnionRewardVideoAd) rec.ads.get(0);
        ad.setRewardAdInteractionListener(new UnionRewardVideoAd.RewardAdInteractionListener() {
            public void onAdShow() { seen.add("show"); }
            public void onRewardVerify(boolean verify) { seen.add("reward " + verify); }
            public void onAdClose() { seen.add("close"); }
        });
        ad.showRewardVideoAd(activity);
        // Showing the ad runs the show, reward-verification and close callbacks in that order,
        // with verification true.
        assertEquals(Arrays.asList("show", "reward true", "close"), seen);

        AdLoader.loadRewardVideoAd2(slot(AdLoader.REWARD_SLOT_ID, 1), "reward", new Rec(), null, "", true);
        runLooper(100);
        assertEquals("useBaidu keeps the count", before + 1, UnionRewardAdCountUtils.getRewardAdCount());
        AdLoader.loadRewardVideoAd2(slot(AdLoader.REWARD_SLOT_ID, 1), "reward", null, null, "", false);
        runLooper(100);
        assertEquals("no listener, no count", before + 1, UnionRewardAdCountUtils.getRewardAdCount());
    }

    /** A null slot goes to the listener, never to the backup controller, on all three paths. */
    @Test
    public void nullSlotIsReportedToTheListenerEvenWithABackup() throws Exception {
        Rec draw = new Rec(), feed = new Rec(), reward = new Rec(), backup = new Rec();
        AdLoader.loadDrawVideoAd2(null, draw, backup);
        AdLoader.loadFeedAd2(null, feed, backup);
        AdLoader.loadRewardVideoAd2(null, "reward", reward, backup, "", false);
        runLooper(100);
        // Each path reports code -1 with its own message naming the ad kind, and the backup hears
        // nothing even though one is passed.
        assertEquals(Collections.singletonList("error -1 请求Liquid视频流广告 unionAdSlot = null"), draw.calls);
        assertEquals(Collections.singletonList("error -1 请求Liquid信息流广告 unionAdSlot = null"), feed.calls);
        assertEquals(Collections.singletonList("error -1 请求Liquid激励视频广告 unionAdSlot = null"), reward.calls);
        assertTrue(backup.calls.isEmpty());
    }

    /** Draw and feed: each failed request goes to the backup as "__sdk__tt"/"adx"; without one the listener gets it. */
    @Test
    public void drawAndFeedFailuresGoToTheBackupUnderTheFixedPair() throws Exception {
        Rec listener = new Rec(), backup = new Rec();
        backup.disabled = true; // draw and feed ignore isDisabled
        AdLoader.loadDrawVideoAd2(slot(-5, 2), listener, backup);
        AdLoader.loadFeedAd2(slot(0, 1), listener, backup);
        runLooper(100);
        assertTrue(listener.calls.isEmpty());
        // Draw with adCount 2 fails twice and feed with adCount 1 fails once, so there are three
        // backup calls, each with the fixed pair rather than a source of the request.
        assertEquals(Collections.nCopies(3, "backup __sdk__tt/adx"), backup.calls);

        AdLoader.loadDrawVideoAd2(slot(-5, 1), listener, null);
        AdLoader.loadFeedAd2(slot(0, 2), listener, null);
        runLooper(100);
        // Without a backup each failed request reaches the listener, in request order: one failure
        // for draw (count 1) and two for feed (count 2).
        assertEquals(Arrays.asList("error -1 invalid slot id -5", "error -1 invalid slot id 0",
                "error -1 invalid slot id 0"), listener.calls);
    }

    /** An adCount of zero or less sends nothing and calls nothing back, on both multi-request paths. */
    @Test
    public void adCountZeroOrLessSendsNothing() throws Exception {
        Rec listener = new Rec(), backup = new Rec();
        AdLoader.loadDrawVideoAd2(slot(AdLoader.DRAW_SLOT_ID, 0), listener, null);
        AdLoader.loadFeedAd2(slot(AdLoader.FEED_SLOT_ID, -1), listener, null);
        // Even with an invalid id and a backup, a non-positive count makes no request, so there is
        // no failure to route.
        AdLoader.loadDrawVideoAd2(slot(-1, 0), listener, backup);
        AdLoader.loadFeedAd2(slot(-1, -2), listener, backup);
        runLooper(200);
        assertTrue(listener.calls.isEmpty());
        assertTrue(backup.calls.isEmpty());
    }

    /** Reward: an enabled backup takes failures under the request's source; a disabled one counts as absent. */
    @Test
    public void rewardBackupTakesFailuresOnlyWhenEnabledAndHearsEveryLoad() throws Exception {
        Rec listener = new Rec(), backup = new Rec();
        AdLoader.loadRewardVideoAd2(slot(-1, 1), "force", listener, backup, "", false);
        runLooper(100);
        assertTrue(listener.calls.isEmpty());
        // An enabled backup takes the failure under the request's source "force", and the listener
        // hears nothing.
        assertEquals(Collections.singletonList("backup force"), backup.calls);

        backup.calls.clear();
        backup.disabled = true;
        AdLoader.loadRewardVideoAd2(slot(-1, 1), "force", listener, backup, "", false);
        runLooper(100);
        assertEquals(Collections.singletonList("error -1 invalid slot id -1"), listener.calls);
        assertTrue(backup.calls.isEmpty());

        // A good load reaches the listener and tells the controller, enabled or not.
        listener.calls.clear();
        AdLoader.loadRewardVideoAd2(slot(5, 1), "reward", listener, backup, "", false);
        runLooper(100);
        // Re-enabled between the two good loads so that both controller states are covered.
        backup.disabled = false;
        AdLoader.loadRewardVideoAd2(slot(6, 1), "reward", listener, backup, "", false);
        runLooper(100);
        assertEquals(Arrays.asList("load adx", "load adx"), listener.calls);
        assertEquals(Arrays.asList("loaded", "loaded"), backup.calls);
    }
}
