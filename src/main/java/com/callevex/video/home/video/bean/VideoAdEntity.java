package com.callevex.video.home.video.bean;

/**
 * Page types of the video feeds (0 is left for a missing item).
 */
public class VideoAdEntity {

    public static final int SHORT_VIDEO_TYPE = 1;
    public static final int SHORT_VIDEO_AD_TYPE = 2;
}
