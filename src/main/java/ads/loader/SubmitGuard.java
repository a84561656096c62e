package ads.loader;

/** Blocks an answer tap that follows the previous one within a second. */
public class SubmitGuard {

    private static final long INTERVAL = 1000;
    private static long lastTime;

    public static synchronized boolean isBlocked() {
        long now = System.currentTimeMillis();
        boolean blocked = now - lastTime < INTERVAL;
        lastTime = now;
        return blocked;
    }
}
