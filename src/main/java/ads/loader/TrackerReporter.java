/*
 * Sends analytics events, and page entry and leave records, to BoxTracker after adding device and
 * user fields; events also go to TCAgent. While the is_first_enter preference is true, events are
 * not sent. Instead, a background thread appends them to a JSON list kept in SpUtil, and page
 * records are dropped.
 */
package ads.loader;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.GlobalConfig;
import com.liquid.box.BaseApplication;
import com.liquid.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackerReporter {

    public static void reportEvent(final String eventName, final Map<String,String> params) {
        // The flag defaults to true, so events are cached until false is stored for
        // is_first_enter.
        if(SpUtil.getBoolean("file_user_data", "is_first_enter",true)){
            ThreadUtil.newThread("tracker_cache", new Runnable() {
                @Override
                public void run() {
                  // one cache update at a time, so concurrent read-append-write passes drop no events
                  synchronized (TrackerReporter.class) {
                    // The cache is a JSON array of strings. Each string is itself a JSON object
                    // with event_name and params, where params is serialized again as a JSON
                    // string. Entries are read back with toString, so they stay strings when the
                    // list is rewritten.
                    String trackerCache = SpUtil.getString("file_user_data", "key_tracker_cache", "");
                    List<String> trackerList = new ArrayList<>();
                    if(!TextUtils.isEmpty(trackerCache)){
                        JSONArray jsonArray = JSONArray.parseArray(trackerCache);
                        for(int x = 0; x < jsonArray.size(); x++){
                            trackerList.add(jsonArray.get(x).toString());
                        }
                    }
                    Map<String,String> cacheMap = new HashMap<>();
                    cacheMap.put("event_name",eventName);
                    cacheMap.put("params",JSON.toJSONString(params));
                    trackerList.add(JSON.toJSONString(cacheMap));
                    String saveString = JSON.toJSONString(trackerList);
                    AppLogger.log("saveString",saveString);
                    SpUtil.putString("file_user_data", "key_tracker_cache", saveString);
                  }
                }
            }).start();
            // Cached events skip addCommonParams, so the stored params hold only what the caller
            // passed.
            return;
        }
        try {
            Map<String, String> eventParams = params;
            if (eventParams == null) {
                eventParams = new HashMap<>();
            }
            // A map supplied by the caller is changed in place, so it holds the common fields
            // after this call.
            addCommonParams(eventParams);
            BoxTracker.onEvent(eventName, eventParams);

            // The string map is serialized and reparsed into a fastjson JSONObject for the TCAgent
            // call. Any exception in this block is swallowed.
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(eventParams));
            TCAgent.onEvent(BaseApplication.getHostContext(),eventName,"",jsonObject);
            AppLogger.log("ReportBoxTracker", "eventName=" + eventName);
        } catch (Exception e) {

        }
    }

    public static void reportEntryPage(String pageName, Map<String, String> params) {
        if(SpUtil.getBoolean("file_user_data", "is_first_enter",true)){
            return;
        }
        if (params == null) params = new HashMap<>();
        addCommonParams(params);
        BoxTracker.onPageEntry(pageName,params);
        AppLogger.log("ReportBoxTracker", "eventName=b_entry_page act_page=" + pageName);
    }

    public static void reportLeavePage(String pageName, Map<String, String> params) {
        if(SpUtil.getBoolean("file_user_data", "is_first_enter",true)){
            return;
        }
        if (params == null) params = new HashMap<>();
        addCommonParams(params);
        // Only params reach BoxTracker here; pageName is used just in the log line.
        BoxTracker.onPageLeave(params);
        AppLogger.log("ReportBoxTracker", "eventName=b_leave_page act_page=" + pageName);
    }

    private static void addCommonParams(Map<String, String> params) {
        params.put("device_id", GlobalConfig.getInstance().getDeviceId());
        // Concatenating with an empty string turns the travel value into text, because the map
        // holds only strings.
        params.put("is_travel", "" +UserInfoManager.getInstance().isTravel());
        params.put("user_id", UserInfoManager.getInstance().getUserId());
        params.put("gender", UserInfoManager.getInstance().getGender());
    }
}
