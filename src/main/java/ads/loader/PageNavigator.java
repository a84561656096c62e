package ads.loader;

import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/** Asks HomeActivity to show the page of the key ("key_answer_page", "key_my_page"). */
public class PageNavigator {

    public static final int CODE_SWITCH_PAGE = 2;

    public static void navigateTo(String key) {
        EventBus.getDefault().post(new MessageEvent(CODE_SWITCH_PAGE, key));
    }
}
