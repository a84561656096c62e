/*
 * Sends the code and loginType as a JSON map in business_data to user/wx_login. The JSON is
 * AES-encrypted first when AppConfig.isEncrypt is set. A code of 1 stores the returned token and
 * calls refreshUserInfo. Any other code shows the server's message as a toast. Request errors and
 * unreadable JSON are only logged.
 */
package ads.loader;

import android.widget.Toast;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logs in with the code WeChat's SendAuth returns. On success the token is kept and the account
 * is fetched again, which tells AdManager's listeners of the new state.
 */
public class LoginHelper {
    private static final String TAG = "LoginHelper";
    /** How the pending login was started, e.g. "login_weChat". */
    public static String loginType = "";

    public static void login(String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        // loginType is read at call time, so it must be set before login is called.
        map.put("login_type", loginType);
        // Gson turns the map into a JSON object of the two strings, and only the optional
        // encryption differs between the branches.
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(map)) : new Gson().toJson(map);
        RetrofitHttpManager.post("http://api.example/user/wx_login")
                .params("business_data", businessData)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        AppLogger.log(TAG, "wx_login=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                // The token is stored before refreshUserInfo runs. If the data
                                // object is missing, optJSONObject gives null, and the resulting
                                // exception is logged by the catch.
                                AdManager.getInstance().setToken(jsonObject.optJSONObject("data").optString("token"));
                                AdManager.getInstance().refreshUserInfo();
                            } else {
                                // optString gives empty text when the message field is absent.
                                Toast.makeText(BaseApplication.getContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            AppLogger.log(TAG, "wx_login error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Request failures are only logged, with no toast and no retry.
                        AppLogger.log(TAG, "wx_login onError " + e.getMessage());
                    }
                });
    }
}
