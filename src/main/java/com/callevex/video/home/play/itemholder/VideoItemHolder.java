package com.callevex.video.home.play.itemholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.customview.AnswerItemView;
import com.callevex.video.home.play.VideoPlayer;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

/**
 * A video page of the pager: the player (first child of videoContainer), the question and its two
 * answers with their hand guides.
 */
public class VideoItemHolder extends RecyclerView.ViewHolder {

    public FrameLayout videoContainer;
    public TextView questionText;
    public AnswerItemView firstAnswerView;
    public AnswerItemView secondAnswerView;
    public View firstGuideView;
    public View secondGuideView;

    public VideoItemHolder(View itemView) {
        super(itemView);
        videoContainer = itemView.findViewById(R.id.video_container);
        questionText = itemView.findViewById(R.id.tv_question);
        firstAnswerView = itemView.findViewById(R.id.answer_first);
        secondAnswerView = itemView.findViewById(R.id.answer_second);
        firstGuideView = itemView.findViewById(R.id.img_guide_first);
        secondGuideView = itemView.findViewById(R.id.img_guide_second);
    }

    /**
     * Sets the page's video up in its player through the application's cache proxy. The clip
     * loops until the page is left; starting it is up to the adapter and the fragment.
     */
    public void bind(VideoItemEntity item, Context context) {
        VideoPlayer player = (VideoPlayer) videoContainer.getChildAt(0);
        player.itemPosition = getAdapterPosition();
        JZDataSource dataSource = new JZDataSource(BaseApplication.getProxy().getProxyUrl(item.videoEntity.getPlay_url()));
        dataSource.looping = true;
        player.setUp(dataSource, Jzvd.SCREEN_NORMAL);
        firstGuideView.setVisibility(View.GONE);
        secondGuideView.setVisibility(View.GONE);
    }
}
