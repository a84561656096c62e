// Stand-in for the appbox base utils' global device configuration.
package com.appbox.baseutils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private String deviceId;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    /** A stable id derived from the device's build properties. */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            String seed = Build.BRAND + Build.DEVICE + Build.MODEL + Build.BOARD + Build.FINGERPRINT;
            deviceId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return deviceId;
    }
}
