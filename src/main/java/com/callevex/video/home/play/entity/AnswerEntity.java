/*
 * Data holder for an answer result: flat top-level values plus five nested bean types for the
 * follow-up dialog, the level, the progress tips, the ad reward and the lucky-day icon. Most
 * fields only have getters; game_level, question_id, dialog_info and ad_reward_info also have
 * setters, so a caller can change them after parsing.
 */
package com.callevex.video.home.play.entity;

/**
 * Result of game/submit_answer and of tasks/ad_reward ("data" object, parsed with Gson).
 */
public class AnswerEntity {

    /**
     * Gson fills fields by name and leaves any missing key at its Java default, so an absent
     * is_right reads 0 and an absent string reads null.
     */
    private int is_right;
    private int game_level;
    private String question_id;
    private String music_id;
    /**
     * reward is a float while ad_reward and next_extract are strings, so only reward can be used
     * as a number without parsing.
     */
    private float reward;
    private String ad_reward;
    private String next_extract;
    private String continuous_win;
    private String desc;
    private String force_toast_msg;
    /**
     * Each nested bean is null when its key is absent, so check it before calling its getters.
     */
    private DialogInfoBean dialog_info;
    private LevelInfoBean level_info;
    private SubmitTipsBean submit_tips;
    private AdRewardInfoBean ad_reward_info;
    private DayIconBean day_icon;

    public int getIs_right() {
        return is_right;
    }

    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getMusic_id() {
        return music_id;
    }

    public float getReward() {
        return reward;
    }

    public String getAd_reward() {
        return ad_reward;
    }

    public String getNext_extract() {
        return next_extract;
    }

    public String getContinuous_win() {
        return continuous_win;
    }

    public String getDesc() {
        return desc;
    }

    public String getForce_toast_msg() {
        return force_toast_msg;
    }

    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public void setDialog_info(DialogInfoBean dialog_info) {
        this.dialog_info = dialog_info;
    }

    public LevelInfoBean getLevel_info() {
        return level_info;
    }

    public SubmitTipsBean getSubmit_tips() {
        return submit_tips;
    }

    public AdRewardInfoBean getAd_reward_info() {
        return ad_reward_info;
    }

    public void setAd_reward_info(AdRewardInfoBean ad_reward_info) {
        this.ad_reward_info = ad_reward_info;
    }

    public DayIconBean getDay_icon() {
        return day_icon;
    }

    /**
     * Which dialog follows the answer (dialogType 2 reward, 3 withdraw, 4 guide withdraw or
     * questionnaire) and its texts.
     */
    public static class DialogInfoBean {
        /**
         * An absent dialogType reads 0, which is none of the types listed above.
         */
        private int dialogType;
        private String strTitleInfo;
        private String strMessageInfo;
        private String reward_type;
        private int force_video;
        private int is_chapter;
        /**
         * Gson matches on the field name, so the key must be pBtnsInfo exactly; the getter's name
         * plays no part.
         */
        private PBtnsInfoBean pBtnsInfo;

        public int getDialogType() {
            return dialogType;
        }

        public String getStrTitleInfo() {
            return strTitleInfo;
        }

        public String getStrMessageInfo() {
            return strMessageInfo;
        }

        public void setStrMessageInfo(String strMessageInfo) {
            this.strMessageInfo = strMessageInfo;
        }

        public String getReward_type() {
            return reward_type;
        }

        public int getForce_video() {
            return force_video;
        }

        public int getIs_chapter() {
            return is_chapter;
        }

        public PBtnsInfoBean getPBtnsInfo() {
            return pBtnsInfo;
        }
    }

    /** Text of the dialog's positive button once its countdown ends. */
    public static class PBtnsInfoBean {
        private String descs;

        public String getDescs() {
            return descs;
        }
    }

    public static class LevelInfoBean {
        private int current_level;
        /**
         * current_advance is text, while SubmitTipsBean.advance is a double.
         */
        private String current_advance;
        private String level_desc;

        public int getCurrent_level() {
            return current_level;
        }

        public String getCurrent_advance() {
            return current_advance;
        }

        public String getLevel_desc() {
            return level_desc;
        }
    }

    /** Progress towards the next withdraw, advance in percent. */
    public static class SubmitTipsBean {
        private String tips;
        /**
         * In percent, so 37.5 means 37.5 percent of the way, not 0.375.
         */
        private double advance;
        private String desc;

        public String getTips() {
            return tips;
        }

        public double getAdvance() {
            return advance;
        }

        public String getDesc() {
            return desc;
        }
    }

    /** Sent back to tasks/ad_reward when the reward video of this answer is watched. */
    public static class AdRewardInfoBean {
        /**
         * ad_type and question_id have setters, so the values sent back to tasks/ad_reward can be
         * changed before the request.
         */
        private String ad_type;
        private String task_order_num;
        private String task_level;
        private String question_id;

        public String getAd_type() {
            return ad_type;
        }

        public void setAd_type(String ad_type) {
            this.ad_type = ad_type;
        }

        public String getTask_order_num() {
            return task_order_num;
        }

        public String getTask_level() {
            return task_level;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }
    }

    /** Lucky-day icon of the header: icon_status 0 is the closed state. */
    public static class DayIconBean {
        private String bottom_desc;
        /**
         * 0 is both the closed state and the default for a missing key, so a response without
         * icon_status reads the same as a closed icon.
         */
        private int icon_status;

        public String getBottom_desc() {
            return bottom_desc;
        }

        public int getIcon_status() {
            return icon_status;
        }
    }
}
