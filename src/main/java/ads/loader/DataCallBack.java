/*
 * Base network callback. On success it looks for a non-empty tongdun_info string inside the
 * reply's data object and passes it to FmAgentHelper.init on a new background thread. Errors are
 * ignored unless a subclass overrides onError.
 */
package ads.loader;

import android.text.TextUtils;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.BaseApplication;

import org.json.JSONObject;

public abstract class DataCallBack<T> extends SimpleCallBack<T> {
    @Override
    public void onSuccess(T t) {
        try {
            // getJSONObject throws when data is absent or is not an object, so such replies end in
            // the catch below and are only logged.
            JSONObject jsonObject = new JSONObject(t.toString()).getJSONObject("data");
            if (jsonObject != null) {
                final String tongdunInfo = jsonObject.optString("tongdun_info");
                AppLogger.log("jdoe", "tongdun_info=" + tongdunInfo);
                if(!TextUtils.isEmpty(tongdunInfo)){
                    ThreadUtil.newThread("initFMAgent",new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The 500 ms pause runs on the new thread, so the network callback
                                // itself is not delayed.
                                Thread.sleep(500);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            FmAgentHelper.init(BaseApplication.getContext().getApplicationContext(),tongdunInfo);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            AppLogger.log("jdoe", "BaseSimpleCallBack error:" + e.getMessage());
        }
    }

    @Override
    public void onError(ApiException e) {

    }
}
