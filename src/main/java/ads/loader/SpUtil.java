/*
 * Each call opens the caller's named private preference file through the application context, then
 * reads or writes one key.
 */
package ads.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.liquid.box.BaseApplication;

/** Values kept in the named preference files of the app. */
public class SpUtil {

    private static SharedPreferences sp(String file) {
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return sp(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so the
        // call returns without waiting for the disk.
        sp(file).edit().putBoolean(key, value).apply();
    }

    public static String getString(String file, String key, String defValue) {
        return sp(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        sp(file).edit().putString(key, value).apply();
    }
}
