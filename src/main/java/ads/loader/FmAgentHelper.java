package ads.loader;

import android.content.Context;

/**
 * Keeps the fraud-check (tongdun) settings the server hands out in its responses' tongdun_info,
 * so a changed setting replaces the old one.
 */
public class FmAgentHelper {
    private static String tongdunInfo = "";

    public static synchronized void init(Context context, String info) {
        if (info.equals(tongdunInfo)) {
            return;
        }
        tongdunInfo = info;
        SpUtil.putString("file_user_data", "key_tongdun_info", info);
        AppLogger.log("FmAgentHelper", "init " + context.getPackageName() + " tongdun_info=" + info);
    }
}
