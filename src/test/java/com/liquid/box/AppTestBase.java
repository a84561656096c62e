package com.liquid.box;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.loader.AdManager;
import ads.loader.AppConfig;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Gives each test a fresh stand-in server on a free loopback port and points the HTTP client at it.
 * Robolectric creates the Application, whose onCreate sends the app's config requests, before @Before
 * runs: so the first test's server starts in @BeforeClass and each next one in @After, and @Before
 * waits for the app's own config replies. Earlier tests' pages stay registered with the account and
 * the bus (Java statics outlive a test), so those registrations are dropped first.
 */
public abstract class AppTestBase {
    private static StubServer server;

    /** Starts a stand-in server on a free port, points api.base at it and forgets the config loaded before. */
    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StubServer();
        server.start(port);
        System.setProperty("api.base", "http://127.0.0.1:" + port);
        AppConfig.answerConf = null;
        AppConfig.configLoaded = 0;
    }

    @Before
    public void awaitConfig() throws Exception {
        Field listeners = AdManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(AdManager.getInstance())).clear();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        for (int i = 0; i < 100 && (AppConfig.answerConf == null || AppConfig.configLoaded == 0); i++) {
            runLooper(50);
        }
    }

    @After
    public void nextServer() throws Exception {
        server.stop();
        startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Posts business_data (plain JSON) to the stand-in server and returns its answer. */
    protected static JSONObject api(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("business_data=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Lets the HTTP threads answer and the main looper run their callbacks, for about ms milliseconds. */
    protected static void runLooper(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
