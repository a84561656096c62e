package com.callevex.video.home.task;

import android.content.Context;

import com.callevex.video.home.play.adapter.QuestionListAdapter;
import com.callevex.video.home.play.entity.QuestionnaireEntity;
import com.callevex.video.home.task.entity.TaskEntity;

import java.util.List;

/**
 * Questionnaire rows of a task: the same rows and answer handling as the config questionnaire.
 */
public class QuestionTaskListAdapter extends QuestionListAdapter {

    public QuestionTaskListAdapter(Context context, List<TaskEntity.AnswerListBean> questions, List<QuestionnaireEntity> userAnswers) {
        super(context, questions, userAnswers);
    }
}
