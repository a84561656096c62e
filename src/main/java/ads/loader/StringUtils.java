/*
 * Empty checks over TextUtils, where null counts as empty; isValid also rejects "null" in any
 * letter case, such as "NULL".
 */
package ads.loader;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** Non-empty and not the text "null". */
    public static boolean isValid(String s) {
        return isNotEmpty(s) && !"null".equalsIgnoreCase(s);
    }
}
