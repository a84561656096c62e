// Stand-in for the Liquid Union SDK draw video ad type and its listeners.
package com.liquid.union.sdk;

import android.view.View;

import java.util.List;

public interface UnionDrawVideoAd {

    View getAdView();

    /** Renders the ad (reported through onRenderSuccess); rendering a rendered ad shows it. */
    void render();

    int getCpm();

    void resume();

    void destroy();

    void setVideoListener(VideoListener listener);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void setInteractionListener(InteractionListener listener);

    interface UnionDrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionDrawVideoAd> adList);
    }

    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();
    }

    interface CustomItemClickListener {
        void onTitleClick(int position);

        void onDownload();

        void onCancel();
    }

    interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);

        void onAdClick(View view, int type);

        void onAdShow(View view, int type);
    }
}
