// Stand-in for the Liquid ADX SDK: what every ad it serves shares (ids, cpm, placeholder view, reports).
package com.liquid.adx.sdk;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.liquid.adx.sdk.tracker.report.util.BLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LiquidAd {

    final LiquidAdSlot slot;
    private final String uuid = UUID.randomUUID().toString();
    View view;

    LiquidAd(LiquidAdSlot slot) {
        this.slot = slot;
    }

    /** The stand-in server has no backup sources, so no ad carries a placeholder payload. */
    public String getPayload() {
        return "";
    }

    public String getUuid() {
        return uuid;
    }

    public String getExtraInfo() {
        return "";
    }

    public int getCpm() {
        return slot.getCpm();
    }

    /** A grey "AD" placeholder; a tap on it counts as an ad click. */
    public View getView() {
        if (view == null) {
            TextView textView = new TextView(AdTool.getAdTool().getContext());
            textView.setText("AD");
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setOnClickListener(v -> onClick());
            view = textView;
        }
        return view;
    }

    public void render() {
        report("ad_show");
    }

    void onClick() {
        report("ad_click");
    }

    void report(String event) {
        BLogger.d("UAD_LOG", event + " slot=" + slot.getSlotId() + " uuid=" + uuid);
        ReportEngine engine = AdTool.getAdTool().getReportEngine();
        if (engine != null) {
            Map<String, String> params = new HashMap<>();
            params.put("slot_id", String.valueOf(slot.getSlotId()));
            params.put("uuid", uuid);
            engine.onEvent(event, params);
        }
    }
}
