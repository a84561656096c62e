// Stand-in for the Liquid ADX SDK ad slot: the request parameters of one ad request.
package com.liquid.adx.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiquidAdSlot {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public long getSlotId() {
        return (Long) params.get("slot_id");
    }

    public int getCpm() {
        Object cpm = params.get("cpm");
        return cpm == null ? 0 : (Integer) cpm;
    }

    public void setCache_time(long cacheTime) {
        params.put("cache_time", cacheTime);
    }

    public void setCpm(int cpm) {
        params.put("cpm", cpm);
    }

    public void setWf_sort(String wfSort) {
        params.put("wf_sort", wfSort);
    }

    public void setValid_time(long validTime) {
        params.put("valid_time", validTime);
    }

    public void setWf_switch(int wfSwitch) {
        params.put("wf_switch", wfSwitch);
    }

    public void setSource(String source) {
        params.put("source", source);
    }

    public void setIs_fs(int isFs) {
        params.put("is_fs", isFs);
    }

    public void setIs_force(boolean isForce) {
        params.put("is_force", isForce);
    }

    public void setUnitId(String unitId) {
        params.put("unit_id", unitId);
    }

    public void setRty_cn(int rtyCount) {
        params.put("rty_cn", rtyCount);
    }

    public void setStartFetchTime(long startFetchTime) {
        params.put("start_fetch_time", startFetchTime);
    }

    public void setReq_count(int reqCount) {
        params.put("req_count", reqCount);
    }

    @Override
    public String toString() {
        return params.toString();
    }

    public static class Builder {
        private final LiquidAdSlot slot = new LiquidAdSlot();

        public Builder setSlotId(long slotId) {
            slot.params.put("slot_id", slotId);
            return this;
        }

        public Builder setAppInfo(String appInfo) {
            slot.params.put("app_info", appInfo);
            return this;
        }

        public Builder setWebInfo(String webInfo) {
            slot.params.put("web_info", webInfo);
            return this;
        }

        public Builder setPlugin(boolean plugin) {
            slot.params.put("plugin", plugin);
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.params.put("orientation", orientation);
            return this;
        }

        public LiquidAdSlot build() {
            return slot;
        }
    }
}
