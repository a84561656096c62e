// Stand-in for the appbox HTTP library's POST request: a form-encoded POST over HttpURLConnection.
package com.appbox.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.loader.RequestDisposable;

/**
 * Sends its params form-encoded on a background thread and hands the body to the callback on the
 * main looper. The system property api.base (e.g. http://127.0.0.1:8080) replaces the scheme,
 * host and port of the URL.
 */
public class PostRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-post");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> RequestDisposable execute(final SimpleCallBack<T> callBack) {
        final boolean[] disposed = {false};
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Runnable result;
            try {
                final String body = send();
                result = () -> callBack.onSuccess((T) body);
            } catch (ApiException e) {
                result = () -> callBack.onError(e);
            } catch (Exception e) {
                ApiException error = new ApiException(-1, String.valueOf(e.getMessage()), e);
                result = () -> callBack.onError(error);
            }
            final Runnable deliver = result;
            main.post(() -> {
                if (!disposed[0]) {
                    deliver.run();
                }
            });
        });
        return () -> disposed[0] = true;
    }

    private String send() throws Exception {
        URL target = new URL(url);
        String base = System.getProperty("api.base");
        if (base != null && !base.isEmpty()) {
            target = new URL(base + target.getFile());
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ApiException(status, "HTTP " + status + " " + conn.getResponseMessage(), null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
