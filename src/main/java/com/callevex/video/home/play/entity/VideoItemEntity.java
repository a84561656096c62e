package com.callevex.video.home.play.entity;

import com.callevex.video.home.video.bean.VideoAdEntity;
import com.liquid.union.sdk.UnionDrawVideoAd;

/**
 * One page of the video pager: a video (videoEntity) or a draw-video ad (ads), told apart by type.
 */
public class VideoItemEntity {

    public static final int SHORT_VIDEO_TYPE = VideoAdEntity.SHORT_VIDEO_TYPE;
    public static final int SHORT_VIDEO_AD_TYPE = VideoAdEntity.SHORT_VIDEO_AD_TYPE;

    public VideoEntity videoEntity;
    public int type;
    public UnionDrawVideoAd ads;
    /** Set once the ad page's feed-ad reward was claimed. */
    public boolean isRewarded;

    public VideoItemEntity(VideoEntity videoEntity, int type) {
        this.videoEntity = videoEntity;
        this.type = type;
    }

    public VideoItemEntity(VideoEntity videoEntity, int type, UnionDrawVideoAd ads) {
        this(videoEntity, type);
        this.ads = ads;
    }
}
