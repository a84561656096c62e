package com.callevex.video.home.task.entity;

import com.callevex.video.home.play.entity.QuestionnaireEntity;

import java.util.List;

/**
 * A task of the task page; a questionnaire task carries its questions in answer_list.
 */
public class TaskEntity {

    private List<AnswerListBean> answer_list;

    public List<AnswerListBean> getAnswer_list() {
        return answer_list;
    }

    /** A task questionnaire question, the same shape as the config questionnaire's. */
    public static class AnswerListBean extends QuestionnaireEntity {
    }
}
