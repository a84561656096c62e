package ads.loader;

import com.appbox.retrofithttp.RetrofitHttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's account: login state, cash and coin balances, level, avatar and quiz progress, as
 * last fetched from user/info. Listeners hear of every fetch (updateAccountInfo) and of login
 * state changes (accountStateChange).
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static final AdManager INSTANCE = new AdManager();

    private final List<AccountListener> listeners = new ArrayList<>();

    private boolean loaded = false;
    private int status = 0;
    private double cash = 0;
    private long coins = 0;
    private int level = 1;
    private String headUrl = "";

    /** Coins per yuan for the coin exchange. */
    public int coinRate = 100000;
    public String tipText = "";
    public int canLuck = 0;
    /** 1 when the quiz progress is in luck mode. */
    public int luckState = 0;
    public int targetCount = 10;
    public int currentCount = 0;
    public int luckCount = 0;
    /** Cash withdrawable on reaching targetCount. */
    public double cashAmount = 0;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return status == 1;
    }

    public double getCashBalance() {
        return cash;
    }

    public long getCoinCount() {
        return coins;
    }

    public int getLevel() {
        return level;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getToken() {
        return SpUtil.getString("file_user_data", "key_token", "");
    }

    public void setToken(String token) {
        SpUtil.putString("file_user_data", "key_token", token);
    }

    public void addAccountListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAccountListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /** Fetches user/info and tells the listeners. */
    public void refreshUserInfo() {
        RetrofitHttpManager.post("http://api.example/user/info").execute(new DataCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                AppLogger.log(TAG, "user/info=" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 1) {
                        update(jsonObject.optJSONObject("data"));
                    }
                } catch (Exception e) {
                    AppLogger.log(TAG, "user/info error:" + e.getMessage());
                }
            }
        });
    }

    private void update(JSONObject data) {
        int oldStatus = status;
        status = data.optInt("status");
        // The first fetch sets the state; later fetches tell of a login or logout.
        boolean stateChanged = loaded && oldStatus != status;
        loaded = true;
        String token = data.optString("token");
        if (!token.isEmpty()) {
            setToken(token);
        }
        UserInfoManager.getInstance().setUser(data.optString("user_id"), data.optString("gender"));
        headUrl = data.optString("head_url");
        level = data.optInt("level", 1);
        cash = data.optDouble("cash", 0);
        coins = data.optLong("coin");
        coinRate = data.optInt("coin_rate", 100000);
        tipText = data.optString("tip_text");
        canLuck = data.optInt("can_luck");
        luckState = data.optInt("luck_state");
        targetCount = data.optInt("target_count", 10);
        currentCount = data.optInt("current_count");
        luckCount = data.optInt("luck_count");
        cashAmount = data.optDouble("cash_amount", 0);
        for (AccountListener listener : new ArrayList<>(listeners)) {
            if (stateChanged) {
                listener.accountStateChange();
            }
            listener.updateAccountInfo();
        }
    }

    public interface AccountListener {
        /** The user logged in or out. */
        void accountStateChange();

        /** New figures arrived. */
        void updateAccountInfo();
    }
}
