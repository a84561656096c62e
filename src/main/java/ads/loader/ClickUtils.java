/*
 * The last click's id and time are static state shared by all callers, and synchronized keeps
 * concurrent calls from interleaving the check and the update.
 */
package ads.loader;

/** Drops a second tap on the same control within 500 ms. */
public class ClickUtils {

    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastId;

    public static boolean isFastClick() {
        return isFastClick(0);
    }

    public static synchronized boolean isFastClick(int id) {
        long now = System.currentTimeMillis();
        // Only a repeat of the same id within INTERVAL counts as fast. Id 7 at 1000 ms and again
        // at 1300 ms is fast, but id 8 at 1300 ms is not. Every call, fast or not, restarts the
        // window.
        boolean fast = id == lastId && now - lastClickTime < INTERVAL;
        lastId = id;
        lastClickTime = now;
        return fast;
    }
}
