/*
 * A shared set of running URLs, guarded by its own lock and checked together with the cache file's
 * existence, keeps each URL to one download at a time. Each download thread removes its URL when
 * it ends, whether it succeeded or failed. Data streams into a ".part" file beside the target and
 * takes the cache name only after the whole body has been read.
 */
package ads.loader;

import android.text.TextUtils;

import com.liquid.box.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads upcoming videos into the cache that BaseApplication.getProxy() maps play URLs to.
 * A file appears under its final name only once complete.
 */
public class VideoPreloader {

    private static final VideoPreloader INSTANCE = new VideoPreloader();
    private final Set<String> running = new HashSet<>();

    public static VideoPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(final String url) {
        // Accepts only strings starting with "http", which covers both http and https; empty input
        // and local paths are ignored.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        final File target = BaseApplication.getProxy().getCacheFile(url);
        synchronized (running) {
            // The existence check and the add share one lock, so two callers for the same URL
            // cannot both start a thread; add returns false while that URL is already downloading.
            if (target.exists() || !running.add(url)) {
                return;
            }
        }
        ThreadUtil.newThread("video_preload", new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    target.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    part.renameTo(target);
                } catch (Exception e) {
                    // Removes the partial file so a later preload starts from zero.
                    part.delete();
                    AppLogger.log("VideoPreloader", "preload " + url + " failed: " + e);
                } finally {
                    synchronized (running) {
                        running.remove(url);
                    }
                }
            }
        }).start();
    }
}
