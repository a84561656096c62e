/*
 * Plays audio through two MediaPlayer instances that both report to this object. The primary
 * player plays a network URL or an asset descriptor, and the secondary player plays raw resources
 * and can loop them. Each player is prepared asynchronously: onPrepared starts it, and
 * onCompletion restarts it while isLooper is set and playState is neither paused nor complete. URL
 * loads are handed by message to a background HandlerThread, while the playFile methods prepare on
 * the calling thread. Both static accessors build an instance with both players ready, and
 * isLooper and playState are shared by the two players.
 */
package ads.loader;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.box.BaseApplication;

import java.io.IOException;
import java.util.Timer;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    private final static String TAG = "mediaPlayer";
    /**
     * Plays URLs and single asset or raw files, and onCompletion replays the stored url when it
     * ends while looping. releasePlayers and stopPlayers set it to null, and ensurePlayers
     * rebuilds it.
     */
    public MediaPlayer primaryPlayer;
    /**
     * Plays raw resources. pause acts on this player alone, and onCompletion reloads context/resId
     * through playRawLooping when looping.
     */
    public MediaPlayer secondaryPlayer;
    /**
     * One state for both players: onPrepared sets STATE_PLAYING, pause sets STATE_PAUSED and
     * releasePlayers sets STATE_NONE. A paused state blocks the completion restart of either
     * player until the next onPrepared.
     */
    public int playState = CONST.STATE_NONE;
    /**
     * Runs on handlerThread's looper. It is created lazily by initPlayHandler, which needs
     * handlerThread started first.
     */
    private Handler playHandler;
    private HandlerThread handlerThread;
    private Timer timer = new Timer();
    private String url;
    /**
     * Shared by both players, so the last call wins. After playRawLooping sets it true, a later
     * playRawResource sets it false, and the looping raw track stops restarting when it next ends.
     * playUrl resets it to true.
     */
    private boolean isLooper = true;
    /**
     * Main-thread handler, created only by the constructor path that builds no players.
     * releasePlayers clears its pending callbacks.
     */
    private Handler mHandler;
    /**
     * Asset descriptor that playFileOnBoth loads into both players; releasePlayers closes it and
     * clears it.
     */
    private AssetFileDescriptor fd;
    /**
     * Remembered by playRawLooping so that onCompletion can reopen the same raw resource.
     */
    private Context context;
    private int resId;

    /**
     * true builds both players at once. false builds none but creates the main and background
     * handlers. playUrl creates the background handler when it is missing.
     */
    public AudioPlayer(boolean createPlayers) {
        if (createPlayers) {
            try {
                primaryPlayer = new MediaPlayer();
                primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置媒体流类型
                primaryPlayer.setOnBufferingUpdateListener(this);
                primaryPlayer.setOnPreparedListener(this);
                primaryPlayer.setOnCompletionListener(this);

                secondaryPlayer = new MediaPlayer();
                secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置媒体流类型
                secondaryPlayer.setOnBufferingUpdateListener(this);
                secondaryPlayer.setOnPreparedListener(this);
                secondaryPlayer.setOnCompletionListener(this);
                playState = CONST.STATE_PREPARE;
            } catch (Exception e) {
                // A failure here leaves the later player null: if creating secondaryPlayer throws,
                // primaryPlayer is set and secondaryPlayer is not. playState still becomes
                // STATE_PREPARE below.
                e.printStackTrace();
            }
        } else {
            try {
                mHandler = new Handler(Looper.getMainLooper());
                // The HandlerThread must be started before initPlayHandler, which takes its
                // looper.
                ensureHandlerThread();
                initPlayHandler();
            } catch (Exception e) {
                e.printStackTrace();
                // Returning skips the state update below, so a failure here leaves playState at
                // STATE_NONE.
                return;
            }
        }
        playState = CONST.STATE_PREPARE;
    }

    private static AudioPlayer instance;
    private static AudioPlayer backgroundInstance;
    private static final byte[] lock = new byte[0];

    /**
     * Double-checked lazy creation. The unlocked null check skips the lock once the instance
     * exists, and the locked check stops two threads from each building one. Players are built
     * eagerly, but the handler thread only appears on the first playUrl.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AudioPlayer(true);
                }
            }
        }
        return instance;
    }


    /**
     * A separate instance with its own pair of players, guarded by the same lock object as
     * getInstance.
     */
    public static AudioPlayer getBackgroundInstance() {
        if (backgroundInstance == null) {
            synchronized (lock) {
                if (backgroundInstance == null) {
                    backgroundInstance = new AudioPlayer(true);
                }
            }
        }
        return backgroundInstance;
    }

    /**
     * Idempotent: later calls keep the first handler. Messages are handled one at a time on the
     * background looper, so a load and a release posted in that order run in that order.
     */
    private void initPlayHandler() {
        if (playHandler == null) {
            playHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // MSG_LOAD plays the url field, MSG_START plays fd on both players, MSG_STOP
                    // stops and drops the players, and MSG_CLEAR releases them. Other codes are
                    // ignored.
                    switch (msg.what) {
                        case CONST.MSG_CLEAR:
                            releasePlayers();
                            break;
                        case CONST.MSG_STOP:
                            stopPlayers();
                            break;
                        case CONST.MSG_LOAD:
                            playPendingUrl();
                            break;
                        case CONST.MSG_START:
                            prepareAndPlayFile();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Rebuilds any dropped player before use, since stopPlayers and releasePlayers leave the
     * fields null.
     */
    private void prepareAndPlayFile() {
        ensurePlayers();
        playFileOnBoth();
    }

    /**
     * Stops and releases each player, closing fd in whichever branch reaches it first. Exceptions
     * are swallowed, so a failing player still ends up dropped.
     */
    public void releasePlayers() {
        if (primaryPlayer != null) {
            try {
                primaryPlayer.stop();
                primaryPlayer.release();
                playState = CONST.STATE_NONE;
                if (fd != null) {
                    fd.close();
                    fd = null;
                }
            } catch (Exception e) {
            }
        }
        // Nulled outside the try, so a failed stop or release still drops the reference and
        // ensurePlayers builds a fresh player on the next load.
        primaryPlayer = null;
        if (secondaryPlayer != null) {
            try {
                secondaryPlayer.stop();
                secondaryPlayer.release();
                playState = CONST.STATE_NONE;
                if (fd != null) {
                    fd.close();
                    fd = null;
                }
            } catch (Exception e) {

            }
        }
        secondaryPlayer = null;
        // mHandler exists only on instances built with createPlayers false, so on the singletons
        // this step does nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unlike releasePlayers, this neither releases the players nor touches fd or playState.
     */
    private void stopPlayers() {
        if (primaryPlayer != null) {
            // Listeners are detached before stop so that a pending prepare or completion cannot
            // start playback again or trigger the looping restart.
            primaryPlayer.setOnPreparedListener(null);
            primaryPlayer.setOnCompletionListener(null);
            try {
                primaryPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
        }
        primaryPlayer = null;
        if (secondaryPlayer != null) {
            secondaryPlayer.setOnPreparedListener(null);
            secondaryPlayer.setOnCompletionListener(null);
            try {
                secondaryPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
        }
        secondaryPlayer = null;
    }

    /**
     * Runs on the background thread and reads url as playUrl stored it before posting MSG_LOAD.
     */
    private void playPendingUrl() {
        ensurePlayers();
        playUrlOnPrimary(url);
    }

    /**
     * The order stop, reset, setDataSource, prepareAsync returns the player to the idle state that
     * setDataSource needs, and playback starts later in onPrepared. A failure at any step is
     * printed and the remaining steps are skipped.
     */
    private void playUrlOnPrimary(String url) {
        try {
            primaryPlayer.stop();
            primaryPlayer.reset();//把各项参数恢复到初始状态
            primaryPlayer.setDataSource(url);
            primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置媒体流类型
            primaryPlayer.prepareAsync();   //进行缓冲
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both players load the same descriptor range and are prepared separately. A failure on the
     * primary is caught in its own block, so the secondary is still tried.
     */
    private void playFileOnBoth() {
        try {
            AppLogger.debug(TAG, "playFileMusic:" + (fd == null));
            // With no descriptor, neither player is touched.
            if (fd == null) return;
            primaryPlayer.stop();
            primaryPlayer.reset();
            primaryPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            primaryPlayer.prepareAsync();   //进行缓冲
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            AppLogger.debug(TAG, "playFileMusic:" + (fd == null));
            if (fd == null) return;
            secondaryPlayer.stop();
            secondaryPlayer.reset();//把各项参数恢复到初始状态
            secondaryPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            secondaryPlayer.prepareAsync();   //进行缓冲
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Players built here get the three listeners but no stream type; playUrlOnPrimary sets the
     * stream type itself.
     */
    private void ensurePlayers() {
        if (primaryPlayer == null) {
            primaryPlayer = new MediaPlayer();
            primaryPlayer.setOnBufferingUpdateListener(this);
            primaryPlayer.setOnPreparedListener(this);
            primaryPlayer.setOnCompletionListener(this);
        }
        if (secondaryPlayer == null) {
            secondaryPlayer = new MediaPlayer();
            secondaryPlayer.setOnBufferingUpdateListener(this);
            secondaryPlayer.setOnPreparedListener(this);
            secondaryPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * Message codes for playHandler and values for playState.
     */
    private final static class CONST {
        public final static int MSG_LOAD = 101;
        public final static int MSG_STOP = 102;
        public final static int MSG_CLEAR = 103;
        public final static int MSG_START = 105;
        public final static int STATE_NONE = 0;
        public final static int STATE_PREPARE = 1;
        public final static int STATE_PLAYING = 3;
        public final static int STATE_PAUSED = 5;
        public final static int STATE_COMPLETE = 6;
    }

    /**
     * Started once; later calls reuse the running thread.
     */
    private void ensureHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("playHandlerThread");
            handlerThread.start();
        }
    }

    /**
     * Returns on the caller's thread after posting; the load itself runs on handlerThread.
     */
    public void playUrl(String url) {
        try {
            AppLogger.debug(TAG, "playUrl");
            // Set before the checks, so even a rejected call turns looping on for both players.
            isLooper = true;
            // An empty url or no network keeps the previously stored url and posts nothing.
            if (TextUtils.isEmpty(url) || NetworkUtils.isNetworkAvailable(BaseApplication.getContext()) == false) {
                return;
            }
            this.url = url;
            ensureHandlerThread();
            initPlayHandler();
            // A zero delay queues the load behind any message already posted to the background
            // thread.
            playHandler.sendEmptyMessageDelayed(CONST.MSG_LOAD, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放assets里面音频
     */
    public void playFile(AssetFileDescriptor f, boolean isLooper) {
        // Prepares on the calling thread and needs primaryPlayer to exist. If it is null, the
        // NullPointerException is caught and printed.
        try {
            AppLogger.debug(TAG, "playUrl file isLooper " + isLooper);
            if (f == null) return;
            this.isLooper = isLooper;
            // reset returns the player to idle, so setDataSource is valid whatever the player was
            // doing.
            primaryPlayer.reset();
            primaryPlayer.setDataSource(f.getFileDescriptor(),
                    f.getStartOffset(),
                    f.getLength());
            primaryPlayer.prepareAsync();   //进行缓冲
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playFile, applied to secondaryPlayer. The isLooper value set here also governs
     * the primary player's completion.
     */
    public void playFileSecondary(AssetFileDescriptor f, boolean isLooper) {
        try {
            AppLogger.debug(TAG, "playUrl file isLooper " + isLooper);
            if (f == null) return;
            this.isLooper = isLooper;
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(f.getFileDescriptor(),
                    f.getStartOffset(),
                    f.getLength());
            secondaryPlayer.prepareAsync();   //进行缓冲
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only secondaryPlayer. A missing player leaves playState unchanged.
     */
    public void pause() {
        AppLogger.debug(TAG, "playUrl pause");
        try {
            if (secondaryPlayer == null) {
                return;
            }
            // Once this is set, onCompletion restarts neither player until the next onPrepared
            // sets STATE_PLAYING.
            playState = CONST.STATE_PAUSED;
            secondaryPlayer.pause();
        } catch (Exception e) {
        }
    }


    /**
     * Called for whichever player finished prepareAsync and starts it, so every load path ends
     * here.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //当预加载完成的时候回去调用这个方法
        try {
            mp.start();
            playState = CONST.STATE_PLAYING;
        } catch (Exception e) {
        }
        Log.d(TAG, "onPrepared");
    }

    /**
     * The state check covers both players, and the identity checks pick the restart. The primary
     * replays url through playUrl, which queues another MSG_LOAD; the secondary reopens the stored
     * raw resource.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion:" + playState + "isLooper=" + isLooper);
        try {
            //如果不是手动暂停，并且是循环播放状态下，自动播放下一首
            if (playState != CONST.STATE_PAUSED && playState != CONST.STATE_COMPLETE) {
                if (mp == primaryPlayer && isLooper) {
                    this.playUrl(url);
                }
                // If playRawLooping was never called, context is null, and the exception is caught
                // and printed inside playRawLooping, so nothing restarts.
                if (mp == secondaryPlayer && isLooper) {
                    this.playRawLooping(context, resId);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only logs the percentage.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, percent + " buffer");//缓冲百分比
    }

    /**
     * 播放raw资源里的音频
     */
    public void playRawResource(Context context, int resId) {
        try {
            // MediaPlayer lets the caller close the descriptor once setDataSource has returned, so
            // f is closed right after playFile.
            AssetFileDescriptor f = context.getResources().openRawResourceFd(resId);
            try {
                playFile(f, false);
                f.close();
            } catch (IOException ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环播放raw资源里的音频
     */
    public void playRawLooping(Context context, int resId) {
        // Stored before opening, so onCompletion retries this resource even if the open below
        // fails.
        this.context = context;
        this.resId = resId;
        try {
            AssetFileDescriptor f = context.getResources().openRawResourceFd(resId);
            try {
                playFileSecondary(f, true);
                f.close();
            } catch (IOException ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
