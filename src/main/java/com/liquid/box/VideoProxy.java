package com.liquid.box;

import android.content.Context;

import java.io.File;

/**
 * Maps a video URL to what the player should open: the file VideoPreloader cached for it when
 * that download has finished, otherwise the URL itself.
 */
public class VideoProxy {

    private final File cacheDir;

    public VideoProxy(Context context) {
        cacheDir = new File(context.getCacheDir(), "video");
    }

    public File getCacheFile(String url) {
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + ".mp4");
    }

    public String getProxyUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        File file = getCacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }
}
