/*
 * Checks AppConfig's network requests, and DataCallBack's handling of response bodies, against the
 * configured server. Results are read from AppConfig's static fields, PolicyUrls and the
 * file_user_data preferences. await polls by running the looper until a condition holds or 100
 * rounds pass. The hand-off test sleeps on the test thread instead, because that write happens on
 * another thread. The static state is shared, so the unreachable-server test first sets the fields
 * it checks.
 */
package ads.loader;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The config requests against the stand-in server, and DataCallBack's tongdun_info hand-off. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends AppTestBase {
    private static final String FILE = "file_user_data";

    /**
     * Runs the looper 50 at a time for at most 100 rounds, and returns even if the condition never
     * holds, leaving the next assertion to fail.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) runLooper(50);
    }

    @Test
    public void configAndBehaviorConfigComeFromTheServerThroughTheAppsOwnStart() throws Exception {
        // BaseApplication.onCreate sent both requests; AppTestBase cleared answerConf and configLoaded
        // before the app started and waited for the replies.
        assertEquals(5, AppConfig.firstTask);
        assertEquals("http://h5.example/user?package_name=com.example.guess", PolicyUrls.getAgreementUrl());
        assertEquals("http://h5.example/?package_name=com.example.guess", PolicyUrls.getUserPolicyUrl());
        assertEquals("s1", AppConfig.streamAdFlag);
        assertEquals(3, AppConfig.streamCount);
        assertTrue(AppConfig.adVideoLimit);
        assertEquals(2, AppConfig.answerConf.length());
        assertTrue("reviewing_splash_ad true turns ads on", AppConfig.isAdEnabled());
        assertFalse(SpUtil.getBoolean(FILE, "key_activated", false));

        assertEquals("s3", AppConfig.bzspFlag);
        assertEquals(1, AppConfig.rewardToastFlag);
        assertEquals(1, AppConfig.configLoaded);
        assertEquals("", AppConfig.endText);
        assertEquals("http://static-c.example/video_app/share_video/index.html?package_name=com.example.guess", AppConfig.shareVideoUrl);

        final String[] shared = {null};
        AppConfig.requestBehaviorConfig(url -> shared[0] = url);
        await(() -> shared[0] != null);
        assertEquals("a caller's callback gets the share page", AppConfig.shareVideoUrl, shared[0]);
    }

    @Test
    public void unreachableServerLeavesTheConfigAlone() throws Exception {
        AppConfig.firstTask = 0;
        AppConfig.userAgreementUrl = "";
        AppConfig.configLoaded = 0;
        // Ads are off in preferences, so isAdEnabled can only turn true if a config reply switches
        // them on.
        SpUtil.putBoolean(FILE, "key_ad_status", false);
        // Points api.base at a closed local port so every request fails; the values set just
        // before must then stay as they are, and the callback must never run.
        System.setProperty("api.base", "http://127.0.0.1:1");
        final int[] calls = {0};
        AppConfig.requestConfig();
        AppConfig.requestBehaviorConfig(url -> calls[0]++);
        AppConfig.requestPassRup();
        AppConfig.requestAgreementForce();
        runLooper(1000);
        assertEquals(0, calls[0]);
        assertEquals(0, AppConfig.firstTask);
        assertEquals("", AppConfig.userAgreementUrl);
        assertEquals(0, AppConfig.configLoaded);
        assertFalse(AppConfig.isAdEnabled());
    }

    @Test
    public void passRupActivatesOnceTheUserHasAnswered() throws Exception {
        AppConfig.requestPassRup();
        runLooper(600);
        // Before any answer is submitted, requestPassRup leaves key_activated unset.
        assertFalse("nothing answered yet", SpUtil.getBoolean(FILE, "key_activated", false));

        final String[] answer = {null};
        // Submits one answer, whose reply must carry code 1, before passRup is asked again.
        RetrofitHttpManager.post("http://api.example/game/submit_answer")
                .params("business_data", "{\"question_id\":\"101\",\"answer_id\":\"none\"}")
                .execute(new SimpleCallBack<String>() {
                    @Override public void onSuccess(String s) { answer[0] = s; }
                    @Override public void onError(ApiException e) { answer[0] = "error"; }
                });
        await(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"code\":1"));
        AppConfig.requestPassRup();
        await(() -> SpUtil.getBoolean(FILE, "key_activated", false));
        assertTrue(SpUtil.getBoolean(FILE, "key_activated", false));
    }

    @Test
    public void tongdunInfoIsHandedToTheFraudCheck() throws Exception {
        String info = "td-" + System.nanoTime();
        DataCallBack<String> callBack = new DataCallBack<String>() {
        };
        // Only the first body carries a non-empty tongdun_info; the empty value, the failure code
        // and the non-JSON text must not replace it.
        callBack.onSuccess("{\"code\":1,\"data\":{\"tongdun_info\":\"" + info + "\"}}");
        callBack.onSuccess("{\"code\":1,\"data\":{\"tongdun_info\":\"\"}}");
        callBack.onSuccess("{\"code\":-1}");
        callBack.onSuccess("not json");
        assertEquals("handed off after a delay, on its own thread", "", SpUtil.getString(FILE, "key_tongdun_info", ""));
        // Polls for up to three seconds, because the write lands later on another thread.
        long end = System.currentTimeMillis() + 3000;
        while (SpUtil.getString(FILE, "key_tongdun_info", "").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(info, SpUtil.getString(FILE, "key_tongdun_info", ""));

        // the same setting again is not written again; a changed one replaces it
        SpUtil.putString(FILE, "key_tongdun_info", "kept");
        // This body has no code field, and its info matches the last one handed off, so after a
        // second the manually stored "kept" is still in place.
        callBack.onSuccess("{\"data\":{\"tongdun_info\":\"" + info + "\"}}");
        Thread.sleep(1000);
        assertEquals("kept", SpUtil.getString(FILE, "key_tongdun_info", ""));
        callBack.onSuccess("{\"data\":{\"tongdun_info\":\"" + info + "-2\"}}");
        end = System.currentTimeMillis() + 3000;
        while (SpUtil.getString(FILE, "key_tongdun_info", "").equals("kept") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(info + "-2", SpUtil.getString(FILE, "key_tongdun_info", ""));
    }
}
