// Stand-in for the Liquid ADX SDK: the host's sink for the SDK's ad events.
package com.liquid.adx.sdk;

import java.util.Map;

public interface ReportEngine {
    void onEvent(String eventName, Map<String, String> params);
}
