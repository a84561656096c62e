// Stand-in for the Baidu Mobads SDK permission switches.
package com.baidu.mobads.sdk.api;

/**
 * Only stores the flags; the real SDK obeys them.
 */
public class MobadsPermissionSettings {

    private static boolean readDeviceId;
    private static boolean location;
    private static boolean storage;
    private static boolean appList;

    public static void setPermissionReadDeviceID(boolean allowed) {
        readDeviceId = allowed;
    }

    public static void setPermissionLocation(boolean allowed) {
        location = allowed;
    }

    public static void setPermissionStorage(boolean allowed) {
        storage = allowed;
    }

    public static void setPermissionAppList(boolean allowed) {
        appList = allowed;
    }
}
