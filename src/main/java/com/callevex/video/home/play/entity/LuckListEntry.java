package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * Response of reward/lucky_day_info: the lucky-day list dialog.
 */
public class LuckListEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** Html title of the dialog. */
        private String top_desc;
        private List<DayListBean> day_list;

        public String getTop_desc() {
            return top_desc;
        }

        public List<DayListBean> getDay_list() {
            return day_list;
        }
    }

    /** One day of the list: status 1 when that day's reward is taken. */
    public static class DayListBean {
        private String day;
        private String desc;
        private int status;

        public String getDay() {
            return day;
        }

        public String getDesc() {
            return desc;
        }

        public int getStatus() {
            return status;
        }
    }
}
