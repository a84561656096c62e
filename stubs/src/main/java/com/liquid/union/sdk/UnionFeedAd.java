// Stand-in for the Liquid Union SDK feed ad type and its listeners.
package com.liquid.union.sdk;

import android.view.View;

import java.util.List;

public interface UnionFeedAd {

    View getView();

    void render();

    void setDislikeCallback(DislikeCallback callback);

    interface UnionFeedAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionFeedAd> list);
    }

    interface DislikeCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onRefuse();
    }
}
