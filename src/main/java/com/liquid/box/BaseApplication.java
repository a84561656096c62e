package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.appbox.baseutils.GlobalConfig;

import ads.loader.ActivityStack;
import ads.loader.AdLoader;
import ads.loader.AppConfig;
import ads.loader.TrackerReporter;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static VideoProxy proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // DialogHelper finds its host activity through ActivityStack.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        // The fragments and feeds read AdTool's context and ad manager, so the ad SDK starts first.
        AdLoader.initSdk(this, "https://ads.example/", GlobalConfig.getInstance().getDeviceId(), false,
                "default", TrackerReporter::reportEvent, false, null);
        AppConfig.requestConfig();
        AppConfig.requestBehaviorConfig(null);
    }

    public static Context getContext() {
        return instance;
    }

    /** The app runs in its own process, so the host context is the application itself. */
    public static Context getHostContext() {
        return instance;
    }

    public static VideoProxy getProxy() {
        if (proxy == null) {
            proxy = new VideoProxy(instance);
        }
        return proxy;
    }
}
