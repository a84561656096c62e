/*
 * Response bean for a question: data holds the question ids, game counters, several int flags,
 * icon and scroll-message beans, and the subject info with the right and wrong answers. It has
 * getters only, so every value is what was parsed. Two nested types are reused from elsewhere,
 * AnswerEntity.DayIconBean for the lucky-day icon and VideoEntity.ErrorAnswerBean for the wrong
 * answers, so changing those classes also changes this response's shape.
 */
package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * Response of game/get_question (parsed with Gson).
 */
public class QuestionEntity {

    /**
     * getData returns null when the key is missing; check it before reading any value.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String question_id;
        private String music_id;
        /**
         * Missing ints read 0, so a game_level or total_game_count of 0 can also mean the key was
         * absent.
         */
        private int game_level;
        private int total_game_count;
        private String continuous_win;
        private int can_luck;
        private int show_novice_extract;
        private int force_video;
        private String force_toast_msg;
        /** Box-video reward amount in yuan. */
        private String gamer;
        private String cover_url;
        private String next_url;
        private AnswerEntity.DayIconBean day_icon;
        private BzspIconBean bzsp_icon;
        /**
         * A single message of the same type as the scroll_msg_list elements, kept apart from that
         * list.
         */
        private ScrollMsgListBean force_video_scroll_msg;
        /**
         * Null when the key is absent, not an empty list.
         */
        private List<ScrollMsgListBean> scroll_msg_list;
        private SubjectInfoBean subject_info;

        public String getQuestion_id() {
            return question_id;
        }

        public String getMusic_id() {
            return music_id;
        }

        public int getGame_level() {
            return game_level;
        }

        public int getTotal_game_count() {
            return total_game_count;
        }

        public String getContinuous_win() {
            return continuous_win;
        }

        public int getCan_luck() {
            return can_luck;
        }

        public int getShow_novice_extract() {
            return show_novice_extract;
        }

        public int getForce_video() {
            return force_video;
        }

        public String getForce_toast_msg() {
            return force_toast_msg;
        }

        public String getGamer() {
            return gamer;
        }

        public String getCover_url() {
            return cover_url;
        }

        public String getNext_url() {
            return next_url;
        }

        public AnswerEntity.DayIconBean getDay_icon() {
            return day_icon;
        }

        public BzspIconBean getBzsp_icon() {
            return bzsp_icon;
        }

        public ScrollMsgListBean getForce_video_scroll_msg() {
            return force_video_scroll_msg;
        }

        public List<ScrollMsgListBean> getScroll_msg_list() {
            return scroll_msg_list;
        }

        public SubjectInfoBean getSubject_info() {
            return subject_info;
        }

        /** Box-video icon: shown when bzsp is 1. */
        public static class BzspIconBean {
            /**
             * An int flag; an absent key reads 0, the same as not shown.
             */
            private int bzsp;
            private String title;

            public int getBzsp() {
                return bzsp;
            }

            public String getTitle() {
                return title;
            }
        }

        /** A barrage message: avatar url and html text. */
        public static class ScrollMsgListBean {
            private String head;
            private String msg;

            public String getHead() {
                return head;
            }

            public String getMsg() {
                return msg;
            }
        }

        /** The question's video and answers: subject_name is right, error_answer wrong. */
        public static class SubjectInfoBean {
            /**
             * The leading underscore is part of the key, and the getter keeps it as get_id.
             */
            private String _id;
            private String question;
            private String subject_name;
            private String play_url;
            /**
             * Wrong answers use VideoEntity's bean type, so both responses yield the same answer
             * type.
             */
            private List<VideoEntity.ErrorAnswerBean> error_answer;

            public String get_id() {
                return _id;
            }

            public String getQuestion() {
                return question;
            }

            public String getSubject_name() {
                return subject_name;
            }

            public String getPlay_url() {
                return play_url;
            }

            public List<VideoEntity.ErrorAnswerBean> getError_answer() {
                return error_answer;
            }
        }
    }
}
