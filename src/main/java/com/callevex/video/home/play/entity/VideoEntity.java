/*
 * Bean for one video and its question, with getters only. The correct answer is plain text in
 * subject_name, and each wrong answer is an ErrorAnswerBean carrying an id, a name and wrong_mask.
 */
package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * One video of game/get_video_source: the correct answer is subject_name, the wrong ones are in
 * error_answer.
 */
public class VideoEntity {

    private String vid;
    private String play_url;
    private String question;
    private String subject_name;
    /**
     * Null when the key is absent, so check it before looping over it.
     */
    private List<ErrorAnswerBean> error_answer;

    public String getVid() {
        return vid;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getQuestion() {
        return question;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public List<ErrorAnswerBean> getError_answer() {
        return error_answer;
    }

    public static class ErrorAnswerBean {
        private String answer_id;
        private String answer_name;
        /**
         * Same name and int type as AnswerModule.wrong_mask; an absent key reads 0.
         */
        private int wrong_mask;

        public String getAnswer_id() {
            return answer_id;
        }

        public String getAnswer_name() {
            return answer_name;
        }

        public int getWrong_mask() {
            return wrong_mask;
        }
    }
}
