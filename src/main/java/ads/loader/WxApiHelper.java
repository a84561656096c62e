package ads.loader;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The app's handle on WeChat's SDK, registered with the app's WeChat app id. */
public class WxApiHelper {
    /** The app id given by WeChat's open platform. */
    public static final String APP_ID = "wx0000000000000000";

    private final IWXAPI api;

    public WxApiHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public IWXAPI getApi() {
        return api;
    }
}
