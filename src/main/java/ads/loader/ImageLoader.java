/*
 * Loads an image URL into an ImageView through HttpURLConnection on a new thread. The view's tag
 * records the URL it last asked for. The bitmap is set on the UI thread only if the tag still
 * equals that URL, so a reused view keeps the newest request's image. Failures are logged and
 * leave the placeholder or the earlier image in place.
 */
package ads.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the placeholder (if any) at once, then fetches the image on a background thread and
 * sets it when the view still waits for that URL.
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        load(view, url, 0);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        load(view, url, placeholder);
    }

    public static void load(final ImageView view, final String url, int placeholder) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // Set before the empty check, so an empty URL still stops any earlier request from landing
        // on this view.
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadUtil.newThread("image_load", new Runnable() {
            @Override
            public void run() {
                try {
                    // Connect and read each time out after 10 seconds. An error status or a
                    // timeout throws and ends in the catch.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    // decodeStream returns null for data it cannot decode, and then nothing is
                    // set.
                    if (bitmap == null) {
                        return;
                    }
                    // view.post runs the update on the view's UI thread, where changing the image
                    // is allowed.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLogger.log("ImageLoader", "load " + url + " failed: " + e);
                }
            }
        }).start();
    }
}
