package ads.loader;

/**
 * AdStatReporter for loads made to fill the ad buffer: the result is marked as buffered.
 */
public class BufferedAdStatReporter {

    public static void report(long slotId, String adSource, int code, String msg) {
        AdStatReporter.report(slotId, adSource, code, msg, true);
    }
}
