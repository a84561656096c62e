package ads.loader;

public class ThreadUtil {

    /** A named background thread, not yet started. */
    public static Thread newThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }
}
