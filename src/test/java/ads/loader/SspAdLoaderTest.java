/*
 * Exercises SspAdLoader's static entry points: Baidu SDK init, feed, full-screen and reward video
 * loads, the show calls and install reporting. Loads and inits send stat events to a tracker that
 * logs them under the BoxTracker tag; events parses those log lines back into parameter maps, and
 * codes reduces u_ad_result events to slot, code and buffer flag. SspAdLoader keeps its init flag
 * and install listeners in statics, so resetStatics clears them by reflection before every test,
 * together with the log. Results go to the listener, or in buffer mode with a controller to the
 * controller, and AdLoaderTest.Rec records both.
 */
package ads.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.liquid.box.AppTestBase;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFullScreenVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SspAdLoader's public calls, with the ad stat events they send (read from the tracker's log). */
@RunWith(RobolectricTestRunner.class)
public class SspAdLoaderTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() throws Exception {
        // isInit must start false so that the refused-before-init cases see no SDK, and
        // initBaiduSdk reports afresh.
        setStatic("isInit", false);
        setStatic("installListeners", null);
        SpUtil.putBoolean("file_user_data", "is_first_enter", false); // events go straight to the tracker
        // Clears the log so that events reads only this test's tracker lines.
        ShadowLog.clear();
    }

    /**
     * Writes a private static of SspAdLoader by reflection; a wrong name throws
     * NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = SspAdLoader.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The tracker events named name, each as its parameter map. */
    private static List<Map<String, String>> events(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        // Expects lines shaped as name {k1=v1, k2=v2}. The body between "name {" and the last
        // character is split on ", " and each pair on its first "=", so u_ad_install {slot_id=32,
        // package_name=com.game.a} gives slot_id 32 and package_name com.game.a.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoxTracker")) {
            // The " {" in the prefix skips events whose names merely begin with name.
            if (!item.msg.startsWith(name + " {")) continue;
            Map<String, String> params = new HashMap<>();
            String body = item.msg.substring(name.length() + 2, item.msg.length() - 1);
            for (String pair : body.split(", ")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            out.add(params);
        }
        return out;
    }

    private static List<String> codes() {
        List<String> out = new ArrayList<>();
        // Each result becomes slot_id:code:buffered; for example, 9:1:false is a loaded feed ad
        // outside buffer mode, where code 1 marks success in these tests and 6000x codes mark
        // errors.
        for (Map<String, String> e : events("u_ad_result")) out.add(e.get("slot_id") + ":" + e.get("code") + ":" + e.get("buffered"));
        return out;
    }

    /**
     * An empty unit id makes the later loads fail with 60003 in these tests.
     */
    private static UnionAdSlot slot(long id, String unit, int count) {
        return new UnionAdSlot.Builder().setSlotId(id).setUnitId(unit).setAdCount(count).build();
    }

    @Test
    public void initBaiduSdkReportsOnceAndRetriesAFailedInit() {
        // An empty app id returns before any event is sent.
        SspAdLoader.initBaiduSdk(app, "", false);
        assertTrue("an empty app id reports nothing", events("u_ad_sdk_init").isEmpty());
        SspAdLoader.initBaiduSdk(null, "bd-1", false); // no context: the init throws and is reported
        SspAdLoader.initBaiduSdk(app, "bd-1", false);
        SspAdLoader.initBaiduSdk(app, "bd-1", false); // already initialised: nothing more
        List<Map<String, String>> inits = events("u_ad_sdk_init");
        // The failed null-context init reports status 0 and the first successful one status 1; the
        // repeat call adds no event.
        assertEquals(2, inits.size());
        assertEquals("0", inits.get(0).get("status"));
        assertEquals("1", inits.get(1).get("status"));
        assertEquals("ssp", inits.get(1).get("ad_source"));
    }

    @Test
    public void feedAdLoadsAndBufferModeHandsItToTheController() throws Exception {
        AdLoaderTest.Rec rec = new AdLoaderTest.Rec();
        // Outside buffer mode, the listener gets the loaded ad, whose view text reads AD followed
        // by the unit id.
        SspAdLoader.loadSspFeedAd(slot(9, "u9", 1), rec, null, "v", false);
        runLooper(100);
        assertEquals(Collections.singletonList("load 1"), rec.calls);
        assertEquals("AD u9", ((TextView) ((FeedAdWrapper) rec.ads.get(0)).getView()).getText().toString());
        assertEquals("u9", events("u_ad_request").get(0).get("unit_id"));
        assertEquals(Collections.singletonList("9:1:false"), codes());

        // Buffer mode: the controller keeps the ad under its buffer key, the listener hears nothing.
        AdLoaderTest.Rec listener = new AdLoaderTest.Rec(), controller = new AdLoaderTest.Rec();
        SspAdLoader.loadSspFeedAd(slot(9, "u9", 1), listener, controller, "key-2", true);
        runLooper(100);
        assertTrue(listener.calls.isEmpty());
        assertEquals(Collections.singletonList("buffer key-2"), controller.calls);
        // without a controller the listener gets the ad
        SspAdLoader.loadSspFeedAd(slot(9, "u9", 1), listener, null, "v", true);
        runLooper(100);
        assertEquals(Collections.singletonList("load 1"), listener.calls);
    }

    /** Feed error paths: null slot, a failed load, and a failed load in buffer mode with and without a controller. */
    @Test
    public void feedAdErrorsGoToTheListenerOrTheBufferController() throws Exception {
        AdLoaderTest.Rec listener = new AdLoaderTest.Rec(), controller = new AdLoaderTest.Rec();
        // A null slot fails at once, without the looper, and goes to the listener even in buffer
        // mode with a controller; its result is logged with slot id 0 and code 60001.
        SspAdLoader.loadSspFeedAd(null, listener, controller, "v", true);
        assertEquals(Collections.singletonList("error 60001 请求SSP信息流广告错误"), listener.calls);
        assertEquals(Collections.singletonList("0:60001:false"), codes());

        listener.calls.clear();
        ShadowLog.clear();
        // An empty unit fails the load with 60003, reported once the looper runs.
        SspAdLoader.loadSspFeedAd(slot(4, "", 1), listener, controller, "v", false);
        runLooper(100);
        assertEquals(Collections.singletonList("error 60003 信息流广告错误LOAD_AD_FAILED"), listener.calls);
        assertEquals(Collections.singletonList("4:60003:false"), codes());

        listener.calls.clear();
        // In buffer mode, the controller hears sspFail and the listener hears nothing.
        SspAdLoader.loadSspFeedAd(slot(4, "", 1), listener, controller, "v", true);
        runLooper(100);
        assertTrue(listener.calls.isEmpty());
        assertEquals(Collections.singletonList("sspFail"), controller.calls);

        // Without a controller, a buffered failure falls back to the listener.
        SspAdLoader.loadSspFeedAd(slot(4, "", 1), listener, null, "v", true);
        runLooper(100);
        assertEquals(Collections.singletonList("error 60003 信息流广告错误LOAD_AD_FAILED"), listener.calls);
    }

    /**
     * Full-screen and reward loads are refused until init, with their own codes; after init the slot count is 1
     * and the ad or the failure reaches the listener, or in buffer mode the controller.
     */
    @Test
    public void fullScreenAndRewardLoadsNeedInit() throws Exception {
        AdLoaderTest.Rec listener = new AdLoaderTest.Rec();
        List<String> full = new ArrayList<>();
        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener = new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            public void onError(int code, String message) { full.add("error " + code); }
            public void onLoad(UnionFullScreenVideoAd ad) { full.add("load"); }
        };
        UnionAdSlot fullSlot = slot(21, "f21", 4), rewardSlot = slot(22, "r22", 5);
        // Before init, both full-screen loads fail with 60006, with the buffered flag following
        // the last argument, and the reward load fails with 60001.
        SspAdLoader.loadSspFullScreenVideoAd(fullSlot, fullListener, null, "v", false);
        SspAdLoader.loadSspFullScreenVideoAd(fullSlot, fullListener, null, "v", true);
        SspAdLoader.loadSspRewardVideoAd(rewardSlot, listener, null, "v", false);
        assertEquals(Arrays.asList("error 60006", "error 60006"), full);
        assertEquals(Collections.singletonList("error 60001 请求SSP激励视频广告错误"), listener.calls);
        assertEquals(Arrays.asList("21:60006:false", "21:60006:true", "22:60001:false"), codes());
        // A refused load leaves the slot's ad count as given.
        assertEquals(4, fullSlot.getAdCount());

        SspAdLoader.initBaiduSdk(app, "bd-1", false);
        ShadowLog.clear();
        full.clear();
        // After init, a null full-screen slot still calls onError with 60006 but logs code 60001.
        SspAdLoader.loadSspFullScreenVideoAd(null, fullListener, null, "v", true);
        assertEquals(Collections.singletonList("error 60006"), full);
        assertEquals("initialised: a null slot reports 60001", Collections.singletonList("0:60001:true"), codes());

        ShadowLog.clear();
        SspAdLoader.loadSspFullScreenVideoAd(fullSlot, fullListener, null, "v", false);
        SspAdLoader.loadSspRewardVideoAd(rewardSlot, listener, null, "v", false);
        runLooper(100);
        // Loads after init set the slot count to 1, down from the 4 and 5 given.
        assertEquals(1, fullSlot.getAdCount());
        assertEquals(1, rewardSlot.getAdCount());
        assertEquals(Arrays.asList("21:1:false", "22:1:false"), codes());
        assertEquals(2, events("u_ad_request").size());
        assertEquals("f21", events("u_ad_response").get(0).get("unit_id"));
        assertEquals("r22", events("u_ad_response").get(1).get("unit_id"));
        // The first entry comes from the null-slot call above, which was not cleared.
        assertEquals(Arrays.asList("error 60006", "load"), full);
        // Index 1, because index 0 still holds the reward error from before init.
        assertEquals("load ssp", listener.calls.get(1));

        full.clear();
        listener.calls.clear();
        AdLoaderTest.Rec controller = new AdLoaderTest.Rec();
        // Empty units fail with 60003 after init; the reward error text carries the SDK's reason,
        // and in buffer mode with a controller only the controller hears it.
        SspAdLoader.loadSspFullScreenVideoAd(slot(23, "", 1), fullListener, null, "v", false);
        SspAdLoader.loadSspRewardVideoAd(slot(24, "", 1), listener, null, "v", false);
        SspAdLoader.loadSspRewardVideoAd(slot(24, "", 1), listener, controller, "v", true);
        runLooper(100);
        assertEquals(Collections.singletonList("error 60003"), full);
        assertEquals(Collections.singletonList("error 60003 激励视频广告错误empty ad place id"), listener.calls);
        assertEquals(Collections.singletonList("sspFail"), controller.calls);
    }

    @Test
    public void showCallsPlayTheAdAndRewardFollowsTheDownloadDialogSetting() {
        List<String> seen = new ArrayList<>();
        FullScreenVideoAd fullAd = new FullScreenVideoAd(app, "f1", new FullScreenVideoAd.FullScreenVideoAdListener() {
            public void onAdShow() { seen.add("show"); }
            public void onAdClick() { }
            public void onAdClose(float v) { seen.add("close " + v); }
            public void onVideoDownloadSuccess() { }
            public void onVideoDownloadFailed() { }
            public void onAdFailed(String s) { }
            public void playCompletion() { seen.add("done"); }
            public void onAdLoaded() { }
            public void onLpClosed() { }
        }, true);
        // The ad plays through its listener in the order show, completion, then close with play
        // scale 1.0; the null ad adds nothing.
        SspAdLoader.showFullScreenVideo(fullAd);
        SspAdLoader.showFullScreenVideo(null);
        assertEquals(Arrays.asList("show", "done", "close 1.0"), seen);

        RewardVideoAd.RewardVideoAdListener quiet = new RewardVideoAd.RewardVideoAdListener() {
            public void onVideoDownloadSuccess() { }
            public void onVideoDownloadFailed() { }
            public void playCompletion() { }
            public void onAdShow() { }
            public void onAdClick() { }
            public void onAdClose(float playScale) { }
            public void onAdFailed(String reason) { }
            public void onLpClosed() { }
            public void onAdLoaded() { }
        };
        SspAdLoader.showRewardVideo(null);
        // With no active network set, the ad is shown with skipDialog=true; after the switch to
        // Wi-Fi below, it is shown with skipDialog=false.
        SspAdLoader.showRewardVideo(new RewardVideoAd(app, "r1", quiet, true)); // mobile network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SspAdLoader.showRewardVideo(new RewardVideoAd(app, "r2", quiet, true));
        List<String> shows = new ArrayList<>();
        // The show options are read from log lines under the BaiduSdk tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaiduSdk")) shows.add(item.msg);
        assertEquals(Arrays.asList("reward show skipDialog=true countdown=true",
                "reward show skipDialog=false countdown=true"), shows);
    }

    @Test
    public void installIsReportedOncePerAddWithTheLatestParams() {
        // With no listener added, reportInstalled returns false and sends nothing.
        assertFalse(SspAdLoader.reportInstalled("com.game.a"));
        // An empty package name and null params add nothing that can be reported.
        SspAdLoader.addInstallListener("", new AdRequestParams(1, ""));
        SspAdLoader.addInstallListener("com.game.a", null);
        assertFalse(SspAdLoader.reportInstalled("com.game.a"));

        SspAdLoader.addInstallListener("com.game.a", new AdRequestParams(31, "com.game.a"));
        // A second add for the same package replaces its params, so the install event carries slot
        // 32.
        SspAdLoader.addInstallListener("com.game.a", new AdRequestParams(32, "com.game.a"));
        SspAdLoader.addInstallListener("com.game.b", new AdRequestParams(33, "com.game.b"));
        assertFalse(SspAdLoader.reportInstalled("com.game.c"));
        assertTrue(SspAdLoader.reportInstalled("com.game.a"));
        // A successful report removes the entry, so the second call returns false.
        assertFalse("one report per add", SspAdLoader.reportInstalled("com.game.a"));
        List<Map<String, String>> installs = events("u_ad_install");
        assertEquals(1, installs.size());
        assertEquals("32", installs.get(0).get("slot_id"));
        assertEquals("com.game.a", installs.get(0).get("package_name"));
        // Reporting com.game.a leaves the entry for com.game.b in place.
        assertTrue(SspAdLoader.reportInstalled("com.game.b"));
    }
}
