/*
 * Sends a withdraw request and handles its answer in the callback. Amount and type travel as a
 * JSON map in a single business_data field, AES-encrypted when AppConfig.isEncrypt is set. A reply
 * with code 1 turns its data object into the success entity, asks AdManager to fetch the account
 * again and opens the success dialog. Any other code toasts the reply's message.
 */
package ads.loader;

import android.app.Activity;
import android.widget.Toast;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.callevex.video.home.me.withdraw.WithdrawSuccessEntity;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Withdraws cash to WeChat through user/withdraw. On success it shows the withdraw success dialog
 * and fetches the account again; otherwise it shows the server's message.
 */
public class WithdrawHelper {
    private static final String TAG = "WithdrawHelper";

    public static void withdraw(final Activity activity, double amount, String type) {
        HashMap<String, String> map = new HashMap<>();
        // The double becomes text by string concatenation, so 5 gives "5.0" and 0.1 gives "0.1".
        map.put("amount", "" + amount);
        map.put("type", type);
        String businessData = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(map)) : new Gson().toJson(map);
        RetrofitHttpManager.post("http://api.example/user/withdraw")
                .params("business_data", businessData)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        AppLogger.log(TAG, "withdraw=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                // A reply with code 1 but no data object throws here. The catch
                                // below only logs it, so neither the refresh nor the dialog runs.
                                WithdrawSuccessEntity entity = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), WithdrawSuccessEntity.class);
                                AdManager.getInstance().refreshUserInfo();
                                DialogHelper.showWithdrawSuccessDialog(activity, entity);
                            } else {
                                Toast.makeText(activity.getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            AppLogger.log(TAG, "withdraw error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Network and server failures are only logged; nothing is shown to the
                        // user.
                        AppLogger.log(TAG, "withdraw onError " + e.getMessage());
                    }
                });
    }
}
