/*
 * Checks, under Robolectric, how tracker events are handled depending on the "is_first_enter" flag
 * in the "file_user_data" preferences. Results are read back in two ways: from ShadowLog lines
 * under the "BoxTracker" and "TCAgent" tags, through logs and find, and from the JSON array stored
 * under "key_tracker_cache". One test clears the flag, switches tabs in HomeActivity and checks
 * the order of the leave and entry lines and their common params. Another keeps the flag at its
 * default and polls the cache until every reported event appears. The third clears the flag and
 * checks both tags' lines and an empty cache.
 */
package ads.loader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.GlobalConfig;
import com.callevex.video.home.HomeActivity;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.*;

/** Events are cached while the user is on the first enter, else sent with the common params. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackerReporterTest extends AppTestBase {
    /**
     * Preferences file that holds both the first-enter flag and the event cache key read by these
     * tests.
     */
    private static final String FILE = "file_user_data";

    /**
     * Returns the message text of each log item for the tag, in logged order, so callers can
     * search lines and compare positions with indexOf.
     */
    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    /**
     * Gives the first line with the prefix, or null when none matches. Callers pass that null
     * straight to assertNotNull, so a missing line fails the test. Prefixes end in a space or " {"
     * so that, for example, "p_my " cannot match a longer page name.
     */
    private static String find(List<String> lines, String prefix) {
        for (String line : lines) if (line.startsWith(prefix)) return line;
        return null;
    }

    /**
     * Expected device_id fragment, read at call time so it matches the id the app reports with.
     */
    private static String commonParams() {
        return "device_id=" + GlobalConfig.getInstance().getDeviceId();
    }

    @Test
    public void switchingTabsReportsLeavingAndEnteringPages() throws Exception {
        // Clearing the flag before the activity starts makes page events go to the trackers
        // instead of the cache.
        SpUtil.putBoolean(FILE, "is_first_enter", false);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The start-up must finish so that the answer page's entry line is already logged.
        runLooper(1000);
        assertNotNull(find(logs("BoxTracker"), "b_entry_page p_answer "));
        // Clearing the logs here leaves only lines caused by the tab click for the searches below.
        ShadowLog.clear();

        activity.findViewById(R.id.tab_my).performClick();
        runLooper(300);
        List<String> box = logs("BoxTracker");
        String leave = find(box, "b_leave_page ");
        String entry = find(box, "b_entry_page p_my ");
        assertNotNull(box.toString(), leave);
        assertNotNull(box.toString(), entry);
        // Leaving the old page must be logged before entering the new one.
        assertTrue(box.indexOf(leave) < box.indexOf(entry));
        // The expected is_travel value comes from UserInfoManager, so the check holds whatever
        // travel state the app is in.
        assertTrue(entry, entry.contains(commonParams()) && entry.contains("is_travel=" + UserInfoManager.getInstance().isTravel()) && entry.contains("user_id="));
        assertTrue(leave, leave.contains(commonParams()));

    }

    @Test
    public void firstEnterCachesEveryEventAndSendsNone() throws Exception {
        // first enter is the default: nothing goes to the trackers, every event is kept
        TrackerReporter.reportEntryPage("p_test", new HashMap<>());
        TrackerReporter.reportLeavePage("p_test", new HashMap<>());
        Set<String> sent = new HashSet<>();
        // Each of the twelve events gets its own name and module, so every cache entry can be told
        // apart by event_name.
        for (int i = 0; i < 12; i++) {
            TrackerReporter.reportEvent("t_cache_" + i, TrackParams.buildParams("m" + i, null, null, "item", null));
            sent.add("t_cache_" + i);
        }
        // An event with null params must still be cached; its params are later stored as the
        // string "null".
        TrackerReporter.reportEvent("t_cache_null", null);
        sent.add("t_cache_null");
        // Caching may finish after reportEvent returns, so the test polls every 50 ms for up to 3
        // s until all names are present.
        long end = System.currentTimeMillis() + 3000;
        Map<String, JSONObject> cached = new HashMap<>();
        while (System.currentTimeMillis() < end) {
            // The map is rebuilt on each pass so it reflects only the latest stored array.
            cached.clear();
            String cache = SpUtil.getString(FILE, "key_tracker_cache", "");
            if (!cache.isEmpty()) {
                JSONArray list = JSON.parseArray(cache);
                for (int i = 0; i < list.size(); i++) {
                    // Each array element is itself a JSON string that must be parsed again; if two
                    // entries share a name, the later one wins.
                    JSONObject item = JSON.parseObject(list.getString(i));
                    cached.put(item.getString("event_name"), item);
                }
            }
            if (cached.keySet().containsAll(sent)) break;
            Thread.sleep(50);
        }
        assertTrue("lost: " + sent + " vs " + cached.keySet(), cached.keySet().containsAll(sent));
        // The entry's params are a nested JSON string. buildParams("m3", null, null, "item", null)
        // must yield act_module m3 and act_item item, with the null to_page left out.
        JSONObject params = JSON.parseObject(cached.get("t_cache_3").getString("params"));
        assertEquals("m3", params.getString("act_module"));
        assertEquals("item", params.getString("act_item"));
        assertFalse("null parts are left out", params.containsKey("to_page"));
        assertEquals("null", cached.get("t_cache_null").getString("params"));
        // Neither the cached events nor the p_test page events may reach either tracker while
        // first enter is on.
        for (String line : logs("BoxTracker")) {
            assertFalse(line, line.startsWith("t_cache_") || line.contains("p_test"));
        }
        assertTrue(logs("TCAgent").stream().noneMatch(l -> l.startsWith("t_cache_")));
    }

    @Test
    public void afterFirstEnterEventsGoToBothTrackersWithCommonParams() throws Exception {
        // Clearing the flag means events are sent at once instead of cached.
        SpUtil.putBoolean(FILE, "is_first_enter", false);
        ShadowLog.clear();
        // buildParams(null, "p_my", null, null, "2") must give to_page=p_my and act_itemindex=2.
        // BoxTracker prints the params after the event name in map form, hence the "t_sent {"
        // prefix.
        HashMap<String, String> params = TrackParams.buildParams(null, "p_my", null, null, "2");
        TrackerReporter.reportEvent("t_sent", params);
        TrackerReporter.reportEvent("t_sent_null", null);
        String box = find(logs("BoxTracker"), "t_sent {");
        assertNotNull(box);
        assertTrue(box, box.contains("to_page=p_my") && box.contains("act_itemindex=2") && box.contains(commonParams())
                && box.contains("is_travel=" + UserInfoManager.getInstance().isTravel()) && box.contains("gender="));
        String bare = find(logs("BoxTracker"), "t_sent_null ");
        assertTrue(bare, bare.contains(commonParams()));
        String td = find(logs("TCAgent"), "t_sent ");
        // TCAgent gets the params as JSON, with the device id among them.
        assertTrue(td, td.contains("\"to_page\":\"p_my\"") && td.contains(GlobalConfig.getInstance().getDeviceId()));
        // The wait gives any background caching time to run, so the empty-cache check is
        // meaningful.
        Thread.sleep(300);
        assertEquals("nothing cached", "", SpUtil.getString(FILE, "key_tracker_cache", ""));
    }
}
