/*
 * Shows a toast at once; show is an alias of showToast, and duration goes straight to
 * Toast.makeText.
 */
package ads.loader;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static void show(Context context, String msg, int duration) {
        showToast(context, msg, duration);
    }
}
