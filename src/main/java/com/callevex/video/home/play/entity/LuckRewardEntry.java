package com.callevex.video.home.play.entity;

/**
 * Result of a lucky reward: the reward text and its withdraw type ("tx_small" opens the my page).
 */
public class LuckRewardEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String reward_desc;
        private String tx_type;

        public String getReward_desc() {
            return reward_desc;
        }

        public String getTx_type() {
            return tx_type;
        }
    }
}
