// Stand-in for the Liquid Union SDK ad slot: what a caller asks for in one ad load.
package com.liquid.union.sdk;

public class UnionAdSlot {

    private long slotId;
    private int adCount = 1;
    private float expressViewWidth;
    private float expressViewHeight;
    private String unitId;
    private boolean isForce;
    private long startFetchTime;
    private String appInfo;
    private String webInfo;
    private boolean plugin;
    private int template;
    private int orientation;
    private long cacheTime;
    private int cpm;
    private int wfSort;
    private long validTime;
    private int wfSwitch;
    private int isFs;
    private int rtyCount;
    private int reqCount = 1;

    public long getSlotId() {
        return slotId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public float getExpressViewWidth() {
        return expressViewWidth;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isIs_force() {
        return isForce;
    }

    public long getStartFetchTime() {
        return startFetchTime;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getWebInfo() {
        return webInfo;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public int getTemplate() {
        return template;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getCache_time() {
        return cacheTime;
    }

    public int getCpm() {
        return cpm;
    }

    public int getWf_sort() {
        return wfSort;
    }

    public long getValid_time() {
        return validTime;
    }

    public int getWf_switch() {
        return wfSwitch;
    }

    public int getIs_fs() {
        return isFs;
    }

    public int getRty_cn() {
        return rtyCount;
    }

    public int getReq_count() {
        return reqCount;
    }

    /** build() stamps the fetch start time. */
    public static class Builder {
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setUnitId(String unitId) {
            slot.unitId = unitId;
            return this;
        }

        public Builder setForce(boolean force) {
            slot.isForce = force;
            return this;
        }

        public UnionAdSlot build() {
            slot.startFetchTime = System.currentTimeMillis();
            return slot;
        }
    }
}
