/*
 * Customises the JzvdStd player used as video_layout in feed items. It adds tap-to-pause and
 * resume on the video surface and lets the static autoPlayEnabled switch, written by
 * VideoAnswerFragment, block startVideo. It shows a non-wifi toast at most once per process and
 * keeps the controls in a fixed visibility whatever the base class asks. It also posts a
 * MessageEvent when buffering ends with extra 1.
 */
package com.callevex.video.home.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import ads.loader.AppLogger;
import ads.loader.NetworkUtils;
import ads.loader.TrackerReporter;

import java.util.HashMap;

public class VideoPlayer extends JzvdStd {

    private FrameLayout surfaceContainer;
    public LinearLayout startLayout;
    /**
     * Static, so one value gates every player; while it is false, startVideo returns without
     * starting playback.
     */
    public static boolean autoPlayEnabled = true;
    /**
     * Static, so the non-wifi toast appears at most once per process across all players.
     */
    public static boolean wifiTipShown;
    public int itemPosition = 0;

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // A static library setting, so fill-and-crop display applies to every Jzvd player, not
        // only this one.
        JzvdStd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
        // If a view lookup fails, the error is only logged and the surface gets no tap listener.
        try{
            surfaceContainer = findViewById(R.id.surface_container);
            startLayout = findViewById(cn.jzvd.R.id.start_layout);
            surfaceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while offline, so no pause or resume is attempted.
                    if (!NetworkUtils.isConnected(getContext())) {
                        return;
                    }
                    // isPlaying also updates startLayout; pausing shows the start_other overlay
                    // and resuming hides it.
                    if (isPlaying()) {
                        Jzvd.goOnPlayOnPause();
                        findViewById(R.id.start_other).setVisibility(View.VISIBLE);
                    } else {
                        Jzvd.goOnPlayOnResume();
                        findViewById(R.id.start_other).setVisibility(View.GONE);
                    }
                }
            });
        }catch (Exception e){
            AppLogger.debug("JZVD","init error:" + e.getMessage());
        }
    }

    @Override public void startVideo() {
        try{
            AppLogger.debug("tracelog", "startVideo isPlay() " + isPlaying());
            // Returns before calling super, so a hidden feed never starts a player even when asked
            // to.
            if(!autoPlayEnabled){
               return;
            }
            super.startVideo();
        }catch (Exception e){
            AppLogger.info("JZVD", "startVideo error:" + e.getMessage());
            HashMap<String,String> map = new HashMap<>();
            map.put("what","startVideo" );
            map.put("extra", e.getMessage());
            TrackerReporter.reportEvent("u_player_error",map);
        }
    }

    // Syncs the start layout with the current state; true while playing
    private boolean isPlaying() {
        AppLogger.debug("tracelog", "currentState:" + state);
        // Playing shows startLayout and the normal state hides it; any other state leaves its
        // visibility as it was.
        if (state == Jzvd.STATE_PLAYING) {
            startLayout.setVisibility(View.VISIBLE);
            return true;
        }
        if (state == Jzvd.STATE_NORMAL) {
            startLayout.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        AppLogger.info("JZVD", "SmallVideoPlayer Error:" + what + " extra:" + extra);
    }

    @Override
    public void showWifiDialog() {
        try{
            // Skipped on wifi or when the library's own tip flag is set; the static wifiTipShown
            // then limits the toast to one showing.
            if (JZUtils.isWifiConnected(getContext()) || WIFI_TIP_DIALOG_SHOWED) {
                return;
            }
            if(wifiTipShown){
                return;
            }
            wifiTipShown = true;
            // Uses the application context and a custom centred view, so the toast does not depend
            // on this player's window.
            Toast toast = new Toast(BaseApplication.getContext());
            View dialogView = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.video_net_tips,null);
            TextView descText = dialogView.findViewById(R.id.tv_desc);
            descText.setText("当前非wifi环境，请注意流量消耗");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(dialogView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }catch (Exception e){
            AppLogger.debug("JZVD","showWifiDialog error:" + e.getMessage());
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        AppLogger.debug("MEDIAPLAYER_ONCOMPLETION","onCompletion");
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_play_video_layout;
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int bottomPro, int retryLayout) {
        // After the base class applies the per-state values, the bottom progress bar is forced
        // visible, the loading spinner hidden and the start button invisible, whatever arguments
        // were passed.
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        bottomProgressBar.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        startButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        AppLogger.debug("JZVD", "osetBufferProgress - " + bufferProgress);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // Only the end of buffering with extra 1 posts a MessageEvent, with code 6 and the extra
        // as text.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && extra == 1){
            AppLogger.debug("MEDIAPLAYER_ONCOMPLETION","onInfo what - " + what + " extra - " + extra);
            EventBus.getDefault().post(new MessageEvent(6,""+extra));
        }
        AppLogger.debug("JZVD", "onInfo what - " + what + " extra - " + extra);
    }

    @Override
    public void updateStartImage() {
        if (state == Jzvd.STATE_PLAYING) {
            startButton.setVisibility(View.GONE);
            replayTextView.setVisibility(View.GONE);
        } else if (state == Jzvd.STATE_ERROR) {
            startButton.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.GONE);
        } else if (state == Jzvd.STATE_AUTO_COMPLETE) {
            startButton.setVisibility(View.GONE);
            replayTextView.setVisibility(View.GONE);
        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(View.GONE);
        }
    }
}
