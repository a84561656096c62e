package com.callevex.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callevex.video.home.play.entity.AnswerModule;

/**
 * One answer option of the second quiz layout: shows the bound option's name and reports its id
 * when tapped.
 */
public class AnswerItemView extends TextView {
    private AnswerModule answerModule;

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(AnswerModule answerModule) {
        this.answerModule = answerModule;
        setText(answerModule.getAnswer_name());
        setSelected(answerModule.isItem_select());
    }

    /** Taking the id for a submission makes this option the chosen one, which locks the page. */
    public String getSelectAnswerId() {
        answerModule.setItem_select(true);
        setSelected(true);
        return "" + answerModule.getAnswer_id();
    }

    public boolean isAnswered() {
        return answerModule != null && answerModule.isItem_select();
    }

    public String getItemName() {
        return answerModule.getAnswer_name();
    }
}
