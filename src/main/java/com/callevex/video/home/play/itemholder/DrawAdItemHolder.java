package com.callevex.video.home.play.itemholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.VideoItemEntity;
import com.liquid.box.R;

/**
 * A draw-video ad page: the ad's rendered view fills adContainer.
 */
public class DrawAdItemHolder extends RecyclerView.ViewHolder {

    public FrameLayout adContainer;

    public DrawAdItemHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
    }

    public void bind(VideoItemEntity item, Context context) {
        adContainer.removeAllViews();
        View adView = item.ads.getAdView();
        // A recycled page may still hold the view of this ad.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
