/*
 * Builds a string map for each ad statistic and passes it to TrackerReporter.reportEvent under a
 * fixed event name: u_ad_sdk_init, u_ad_result, u_ad_request, u_ad_response or u_ad_install. The
 * result, request and response events start from slotParams, which sets slot_id and ad_source. The
 * public four-argument report marks results as unbuffered. The package-private five-argument form
 * lets BufferedAdStatReporter mark them buffered.
 */
package ads.loader;

import com.liquid.union.sdk.UnionAdSlot;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends ad SDK init, request, response, result and install statistics as tracker events.
 */
public class AdStatReporter {

    /**
     * SDK init outcome for one ad source, with the status sent as its decimal string.
     */
    public static void report(String adSource, int status, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_source", adSource);
        params.put("status", String.valueOf(status));
        params.put("msg", msg);
        TrackerReporter.reportEvent("u_ad_sdk_init", params);
    }

    public static void report(long slotId, String adSource, int code, String msg) {
        report(slotId, adSource, code, msg, false);
    }

    /**
     * Shared by both result paths; buffered is sent as "true" or "false".
     */
    static void report(long slotId, String adSource, int code, String msg, boolean buffered) {
        Map<String, String> params = slotParams(slotId, adSource);
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        params.put("buffered", String.valueOf(buffered));
        TrackerReporter.reportEvent("u_ad_result", params);
    }

    public static void reportRequest(UnionAdSlot slot, String adSource) {
        Map<String, String> params = slotParams(slot.getSlotId(), adSource);
        params.put("unit_id", slot.getUnitId());
        TrackerReporter.reportEvent("u_ad_request", params);
    }

    public static void reportRsp(UnionAdSlot slot) {
        // The response's ad source is always ssp, whatever source the request named.
        Map<String, String> params = slotParams(slot.getSlotId(), "ssp");
        params.put("unit_id", slot.getUnitId());
        // Milliseconds since the slot's fetch started: a fetch started at 1000 and reported at
        // 1850 sends 850.
        params.put("load_duration", String.valueOf(System.currentTimeMillis() - slot.getStartFetchTime()));
        TrackerReporter.reportEvent("u_ad_response", params);
    }

    public static void reportInstall(AdRequestParams params) {
        // Every stored request value becomes a parameter of the install event.
        TrackerReporter.reportEvent("u_ad_install", params.toMap());
    }

    private static Map<String, String> slotParams(long slotId, String adSource) {
        Map<String, String> params = new HashMap<>();
        params.put("slot_id", String.valueOf(slotId));
        params.put("ad_source", adSource);
        return params;
    }
}
