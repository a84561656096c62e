package com.callevex.video.home;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.callevex.video.home.me.MyFragment;
import com.callevex.video.home.play.FastPlayVideoFragment;
import com.callevex.video.home.play.FastPlayVideoFragmentNew;
import com.callevex.video.home.play.VideoAnswerFragment;
import com.callevex.video.home.play.VideoPlayer;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import ads.loader.PageNavigator;

/**
 * Shows one page at a time, chosen by key from the tab row, the header bar or a
 * MessageEvent(2, key) on the bus. A page is made on its first show and then kept, hidden.
 */
public class HomeActivity extends FragmentActivity {

    public static final String KEY_ANSWER_PAGE = "key_answer_page";
    public static final String KEY_ANSWER_NEW_PAGE = "key_answer_new_page";
    public static final String KEY_VIDEO_PAGE = "key_video_page";
    public static final String KEY_MY_PAGE = "key_my_page";

    private final Map<String, Fragment> pages = new HashMap<>();
    private String currentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bindTab(R.id.tab_answer, KEY_ANSWER_PAGE);
        bindTab(R.id.tab_answer_new, KEY_ANSWER_NEW_PAGE);
        bindTab(R.id.tab_video, KEY_VIDEO_PAGE);
        bindTab(R.id.tab_my, KEY_MY_PAGE);
        EventBus.getDefault().register(this);
        setCurrentItem(KEY_ANSWER_PAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindTab(int id, final String key) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(key);
            }
        });
    }

    /** The header bar's cash, avatar and tip lead to the "my" page. */
    public void setCurrentItem() {
        setCurrentItem(KEY_MY_PAGE);
    }

    public void setCurrentItem(String key) {
        if (key.equals(currentKey)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = pages.get(currentKey);
        if (current != null) {
            transaction.hide(current);
            current.setUserVisibleHint(false);
        }
        Fragment page = pages.get(key);
        if (page == null) {
            page = createPage(key);
            pages.put(key, page);
            transaction.add(R.id.home_container, page, key);
            // The launch page plays with autoplay turned on, which a page hidden in an earlier
            // activity of this process may have turned off; a page added later is marked shown
            // once it is attached, as a page shown again is below.
            if (current != null) {
                final Fragment added = page;
                transaction.runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        added.setUserVisibleHint(true);
                    }
                });
            } else {
                VideoPlayer.autoPlayEnabled = true;
            }
        } else {
            transaction.show(page);
            page.setUserVisibleHint(true);
        }
        currentKey = key;
        transaction.commit();
    }

    private Fragment createPage(String key) {
        switch (key) {
            case KEY_MY_PAGE:
                return new MyFragment();
            case KEY_ANSWER_NEW_PAGE:
                return new FastPlayVideoFragmentNew();
            case KEY_VIDEO_PAGE:
                return new VideoAnswerFragment();
            default:
                return new FastPlayVideoFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.messageCode == PageNavigator.CODE_SWITCH_PAGE) {
            setCurrentItem(event.message);
        }
    }
}
