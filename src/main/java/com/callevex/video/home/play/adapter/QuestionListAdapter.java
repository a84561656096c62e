/*
 * Renders one checkbox group per question and records the user's choices straight into the
 * answer_list of the matching element of userAnswers. questions and userAnswers are parallel lists
 * read by the same position, so userAnswers needs at least as many elements as questions, each
 * with a non-null, mutable answer_list. After every click the group's boxes are re-synced from
 * that list and the optional listener gets the row position; isAnswerComplete and getUserAnswers
 * read the same lists.
 */
package com.callevex.video.home.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.QuestionnaireEntity;
import com.liquid.box.R;

import java.util.List;

/**
 * Questionnaire rows: a question and its options. Ticking an option writes it into the user's
 * answer of the same position (one option, or several when is_many is 1).
 */
public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionHolder> {

    private Context context;
    private List<? extends QuestionnaireEntity> questions;
    private List<QuestionnaireEntity> userAnswers;
    private OnItemCheckListener listener;

    public QuestionListAdapter(Context context, List<? extends QuestionnaireEntity> questions, List<QuestionnaireEntity> userAnswers) {
        this.context = context;
        this.questions = questions;
        this.userAnswers = userAnswers;
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    /** True when every question has at least one chosen option. */
    public boolean isAnswerComplete() {
        // An empty userAnswers list passes, so the result is true when there is nothing to answer.
        for (QuestionnaireEntity answer : userAnswers) {
            if (answer.getAnswer_list().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public List<QuestionnaireEntity> getUserAnswers() {
        return userAnswers;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuestionHolder(LayoutInflater.from(context).inflate(R.layout.item_question_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final QuestionHolder holder, final int position) {
        QuestionnaireEntity question = questions.get(position);
        final List<String> options = question.getAnswer_list();
        // This is the user's own list, not a copy, so the click handler below edits the answers in
        // place.
        final List<String> chosen = userAnswers.get(position).getAnswer_list();
        final boolean many = question.getIs_many() == 1;
        holder.questionText.setText(question.getQuestion());
        // A recycled holder still holds the boxes of its previous question, so they are dropped
        // before new ones are added.
        holder.optionLayout.removeAllViews();
        for (final String option : options) {
            CheckBox box = new CheckBox(context);
            box.setText(option);
            box.setChecked(chosen.contains(option));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multi choice toggles: with chosen [A], clicking A gives [] and clicking B
                    // gives [A, B]. Single choice replaces: with [A], clicking B gives [B], and
                    // clicking A again keeps [A], so a single answer cannot be cleared.
                    if (many && chosen.contains(option)) {
                        chosen.remove(option);
                    } else {
                        if (!many) {
                            chosen.clear();
                        }
                        chosen.add(option);
                    }
                    // A CheckBox flips its own state on click, so every box is reset from chosen,
                    // which also unticks the old choice in single mode. Child i matches
                    // options.get(i) because the boxes were added in option order.
                    for (int i = 0; i < holder.optionLayout.getChildCount(); i++) {
                        ((CheckBox) holder.optionLayout.getChildAt(i)).setChecked(chosen.contains(options.get(i)));
                    }
                    if (listener != null) {
                        listener.onItemCheck(position);
                    }
                }
            });
            holder.optionLayout.addView(box);
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class QuestionHolder extends RecyclerView.ViewHolder {

        public TextView questionText;
        public LinearLayout optionLayout;

        public QuestionHolder(View view) {
            super(view);
            questionText = view.findViewById(R.id.tv_question);
            optionLayout = view.findViewById(R.id.ll_options);
        }
    }
}
