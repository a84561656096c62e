/*
 * Collects an ad load's request values as strings in a map, starting with the slot id and package
 * name. Each setter adds or overwrites one key. toMap hands out a copy for reporting, and getCpm
 * reads the cpm back by parsing its stored string.
 */
package ads.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * The request values an ad was loaded with, kept as report parameters.
 */
public class AdRequestParams {

    private final Map<String, String> values = new HashMap<>();

    public AdRequestParams(long slotId, String packageName) {
        put("slot_id", slotId);
        put("package_name", packageName);
    }

    /**
     * Every value goes through String.valueOf, so a null becomes "null" and a float such as 360f
     * becomes "360.0".
     */
    private void put(String key, Object value) {
        values.put(key, String.valueOf(value));
    }

    public void setExpressViewWidth(float width) {
        put("express_view_width", width);
    }

    public void setExpressViewHeight(float height) {
        put("express_view_height", height);
    }

    public void setTemplate(int template) {
        put("template", template);
    }

    public void setCpm(int cpm) {
        put("cpm", cpm);
    }

    public int getCpm() {
        // Returns 0 when setCpm was never called. Otherwise the stored text came from an int, so
        // parseInt reads it back: setCpm(35) stores "35" and this returns 35.
        return values.containsKey("cpm") ? Integer.parseInt(values.get("cpm")) : 0;
    }

    public void setWfSwitch(int wfSwitch) {
        put("wf_switch", wfSwitch);
    }

    public void setWfSort(int wfSort) {
        put("wf_sort", wfSort);
    }

    public void setValidTime(long validTime) {
        put("valid_time", validTime);
    }

    public void setSource(String source) {
        put("source", source);
    }

    public void setLoadDuration(long loadDuration) {
        put("load_duration", loadDuration);
    }

    public void setReqCount(int reqCount) {
        put("req_count", reqCount);
    }

    public void setRtyCount(int rtyCount) {
        put("rty_count", rtyCount);
    }

    public void setForce(boolean force) {
        put("force", force);
    }

    public Map<String, String> toMap() {
        // A copy, so a caller that adds report fields leaves these values unchanged.
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
