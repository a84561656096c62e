package ads.loader;

/** Reports the app's activation once, when the server's config first marks this install as activated. */
public class ActivationHelper {

    public static void onActivate() {
        if (SpUtil.getBoolean("file_user_data", "key_activated", false)) {
            return;
        }
        SpUtil.putBoolean("file_user_data", "key_activated", true);
        TrackerReporter.reportEvent("b_activate", null);
    }
}
