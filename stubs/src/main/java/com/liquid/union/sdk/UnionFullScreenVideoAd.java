// Stand-in for the Liquid Union SDK full-screen video ad type and its listener.
package com.liquid.union.sdk;

public interface UnionFullScreenVideoAd {

    void showFullScreenVideo();

    interface UnionFullScreenVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionFullScreenVideoAd ad);
    }
}
