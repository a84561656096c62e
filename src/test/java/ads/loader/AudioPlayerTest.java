/*
 * Checks how AudioPlayer spreads sounds over its primaryPlayer and secondaryPlayer, using
 * Robolectric's shadow MediaPlayer states. The cases cover one-shot and looping raw sounds,
 * pausing, URL playback and release. Each test calls the player, then lets queued work run with
 * runLooper, await or skip before it reads each player's shadow state. skip moves the main
 * looper's clock forward, so a 15 s clip can reach its end. await polls for work that finishes on
 * a background thread.
 */
package ads.loader;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Every clip lasts 15 s here (AppTestBase's media info); playback starts once prepared. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest extends AppTestBase {
    /**
     * Application context, used both for raw resources and for the connectivity service the URL
     * test changes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls the condition and runs the looper for 50 ms between checks. It gives up quietly after
     * 100 rounds, about 5 s, so a timeout shows up as the caller's next assertion failing.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) runLooper(50);
    }

    /** Jumps the clock on (the players' callbacks run on the main looper), then lets threads catch up. */
    private static void skip(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        runLooper(200);
    }

    /**
     * The tests compare shadow states rather than isPlaying so that IDLE, PAUSED,
     * PLAYBACK_COMPLETED and END can be told apart.
     */
    private static State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    @Test
    public void oneShotAndLoopingRawSoundsPauseAndResume() throws Exception {
        AudioPlayer player = new AudioPlayer(true);
        player.playRawResource(context, R.raw.right);
        runLooper(300);
        assertEquals(State.STARTED, state(player.primaryPlayer));
        // The one-shot sound uses only primaryPlayer, so the loop player has not been given a
        // source yet.
        assertEquals(State.IDLE, state(player.secondaryPlayer));
        // 15000 ms is exactly one clip, which is enough for the one-shot sound to finish.
        skip(15000);
        assertEquals("a one-shot sound is not repeated", State.PLAYBACK_COMPLETED, state(player.primaryPlayer));

        player.playRawLooping(context, R.raw.boom_bg);
        runLooper(300);
        assertEquals(State.STARTED, state(player.secondaryPlayer));
        skip(15000);
        assertEquals("the looping sound starts again", State.STARTED, state(player.secondaryPlayer));
        // The loop has run a whole 15 s clip, so a position under 1000 ms shows it wrapped back to
        // the start instead of stopping at the end.
        assertTrue(player.secondaryPlayer.getCurrentPosition() < 1000);
        assertEquals(State.PLAYBACK_COMPLETED, state(player.primaryPlayer));

        player.pause();
        assertEquals(State.PAUSED, state(player.secondaryPlayer));
        // 16000 ms is longer than a clip, so a paused player that advanced on its own would have
        // completed.
        skip(16000);
        assertEquals(State.PAUSED, state(player.secondaryPlayer));
        // playing the loop again resumes it
        player.playRawLooping(context, R.raw.boom_bg);
        runLooper(300);
        assertEquals(State.STARTED, state(player.secondaryPlayer));
    }

    @Test
    public void pausedLoopIsNotRestartedWhenAnotherSoundEnds() throws Exception {
        AudioPlayer player = new AudioPlayer(true);
        player.playRawLooping(context, R.raw.boom_bg);
        runLooper(300);
        // The file goes to primaryPlayer while the loop keeps secondaryPlayer, so pause afterwards
        // can be checked against each player separately.
        player.playFile(context.getResources().openRawResourceFd(R.raw.red), true);
        runLooper(300);
        player.pause();
        int pausedAt = player.secondaryPlayer.getCurrentPosition();
        assertTrue(pausedAt > 0);
        assertEquals(State.STARTED, state(player.primaryPlayer));
        // The one-shot started about 300 ms earlier, so 15500 ms carries it past its 15 s end; its
        // completion must not restart the paused loop.
        skip(15500);
        // both players are done or paused; the paused loop stays where it was
        assertEquals(State.PLAYBACK_COMPLETED, state(player.primaryPlayer));
        assertEquals(State.PAUSED, state(player.secondaryPlayer));
        assertEquals(pausedAt, player.secondaryPlayer.getCurrentPosition());
    }

    /** The singletons are built with true: a URL still plays, on the primary player alone, and release works. */
    @Test
    public void urlOnAPlayerBuiltWithPlayersLeavesTheLoopAlone() throws Exception {
        String url = "http://127.0.0.1:1/bgm.mp3";
        AudioPlayer player = new AudioPlayer(true);
        player.playRawLooping(context, R.raw.boom_bg);
        runLooper(300);
        // The loop's data source is kept so the test can show that playUrl did not touch
        // secondaryPlayer.
        DataSource loop = shadowOf(player.secondaryPlayer).getDataSource();
        player.playUrl(url);
        await(() -> state(player.primaryPlayer) == State.STARTED);
        assertEquals(DataSource.toDataSource(url), shadowOf(player.primaryPlayer).getDataSource());
        assertEquals(loop, shadowOf(player.secondaryPlayer).getDataSource());
        assertEquals(State.STARTED, state(player.secondaryPlayer));
        // The reference is kept before release so the old player's END state can still be checked.
        MediaPlayer first = player.primaryPlayer;
        player.releasePlayers();
        assertEquals(State.END, state(first));
    }

    @Test
    public void urlIsLoadedOnTheBackgroundThreadAndLoopsUntilReleased() throws Exception {
        String url = "http://127.0.0.1:1/bgm.mp3";
        AudioPlayer player = new AudioPlayer(false);
        // The URL cases use false; an empty URL must not create primaryPlayer at all.
        player.playUrl("");
        runLooper(300);
        assertNull("an empty URL sends nothing", player.primaryPlayer);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Makes the active network a disconnected Wi-Fi entry so playUrl sees no connection; the
        // original entry is put back before the online attempt.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        player.playUrl(url);
        runLooper(300);
        assertNull("nothing is loaded offline", player.primaryPlayer);
        shadowOf(cm).setActiveNetworkInfo(online);

        player.playUrl(url);
        // onPrepared starts the player and then sets playState on the background thread.
        await(() -> player.primaryPlayer != null && state(player.primaryPlayer) == State.STARTED && player.playState == 3);
        MediaPlayer first = player.primaryPlayer;
        assertNotNull(first);
        assertEquals(DataSource.toDataSource(url), shadowOf(first).getDataSource());
        assertEquals(State.STARTED, state(first));
        assertEquals(3, player.playState);
        // 15500 ms passes the clip's end. The restart may finish off the main thread, so the test
        // waits for STARTED again. The 2000 ms bound leaves room for the looper time await may
        // use.
        skip(15500);
        await(() -> state(player.primaryPlayer) == State.STARTED);
        assertEquals("the URL plays again when it ends", State.STARTED, state(player.primaryPlayer));
        assertTrue(player.primaryPlayer.getCurrentPosition() < 2000);

        MediaPlayer second = player.secondaryPlayer;
        player.releasePlayers();
        assertNull(player.primaryPlayer);
        assertNull(player.secondaryPlayer);
        // Release clears both fields and resets playState to 0, while the old player objects reach
        // END.
        assertEquals(0, player.playState);
        assertEquals(State.END, state(first));
        assertEquals(State.END, state(second));
    }
}
