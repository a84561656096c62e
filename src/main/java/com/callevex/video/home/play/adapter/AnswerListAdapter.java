/*
 * Shows answer choices as buttons and tells the listener when an answer that is not yet masked is
 * tapped, then repaints that button as right or wrong. Buttons alternate left and right styles by
 * position. Binding resets each button's background from its mask state. Each answer with wrong
 * status 0 gets a pulsing guide image while the stored guide flag read at construction is true.
 * The guide's animator is kept in the image's tag and stopped through
 * AnswerVideoAdapter.cancelGuideAnimation, so starting and hiding share that tag, and hiding a
 * visible guide on a tap or a rebind writes false under the same stored key.
 */
package com.callevex.video.home.play.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.callevex.video.home.play.entity.AnswerModule;

import ads.loader.AppLogger;
import ads.loader.DisplayUtils;
import ads.loader.SpUtil;

import java.util.List;

/**
 * Every item is an AnswerHolder; getItemViewType is not overridden, so onCreateViewHolder gets no
 * other view type to handle.
 */
public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; then a tap does not mark the button selected, report the position or hide the
     * guide, but it still repaints the button right or wrong.
     */
    private OnAnswerSelectListener listener;

    public interface OnAnswerSelectListener {
        void onAnswerSelected(int position);
    }
    private Context context;
    /**
     * Held by reference as passed in; a null list gives a count of zero and makes binding return
     * early.
     */
    private List<AnswerModule> answers;

    /**
     * Read once here and never reassigned, so the false written during binding does not stop later
     * binds in this adapter from starting the guide; only adapters built afterwards read the
     * stored false.
     */
    private boolean secondUseStep;

    public AnswerListAdapter(Context context, List<AnswerModule> answers, OnAnswerSelectListener listener) {
        this.context = context;
        this.answers = answers;
        this.listener = listener;
        // The guide stays on until one is hidden, which stores false under this key.
        this.secondUseStep = SpUtil.getBoolean("file_answer_data", "key_second_use_step", true);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppLogger.debug("AnswerListAdapter", "AnswerListAdapter onCreateViewHolder ");
        View view = LayoutInflater.from(context).inflate(R.layout.answer_item_layout, parent, false);
        AnswerHolder holder = new AnswerHolder(view);
        // Each item is at least half the screen width, for example 540 px on a 1080 px wide
        // screen.
        holder.itemView.setMinimumWidth(DisplayUtils.getScreenWidth(context) / 2);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppLogger.debug("AnswerListAdapter", "AnswerListAdapter onBindViewHolder ");
        if (answers == null){
            return;
        }
        bindAnswer(holder, position);
    }

    private void bindAnswer(@NonNull RecyclerView.ViewHolder holders, int position) {
        // The cast holds because onCreateViewHolder only returns AnswerHolder instances.
        AnswerHolder holder = (AnswerHolder) holders;
        AnswerModule answerModule = answers.get(position);
        holder.answerText.setText(answerModule.getAnswer_name());
        // Odd positions take the right-hand style and even ones the left, so position 3 is right
        // and position 0 is left; the same parity picks the result images on a tap.
        if (position % 2 == 1) {//右边答案
            AppLogger.debug("AnswerListAdapter","AnswerListAdapter position "+position);
            holder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_right);
        } else {
            holder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_left);
        }
        // Clears a selected state that a recycled holder may still carry from an earlier bind.
        holder.answerButton.setSelected(false);


        // A new listener is set on each bind and captures this bind's position and model.
        holder.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLogger.debug("AnswerListAdapter", "handleAnswer answerListBean.getWrong_status():" + answerModule.getWrong_status());
                // A masked answer ignores taps entirely: no selection, no callback, no guide
                // change and no repaint.
                if (answerModule.getWrong_mask() == 1) {//答过了
                    return;
                }

                AppLogger.debug("AnswerListAdapter", "handleAnswer item click:" + position);
                if (listener != null) {
                    holder.answerButton.setSelected(true);
                    listener.onAnswerSelected(position);
                    hideGuide(holder);
                }

                // Wrong status 1 picks the wrong image and any other value picks the right image,
                // on the side that matches the position parity.
                if (position % 2 == 1) {//右边答案
                    if (answerModule.getWrong_status() == 1){//错的答案
                        holder.answerButton.setBackgroundResource(R.drawable.right_wrong_img);
                    }else{
                        holder.answerButton.setBackgroundResource(R.drawable.right_right_img);
                    }
                } else {
                    if (answerModule.getWrong_status() == 1){//错的答案
                        holder.answerButton.setBackgroundResource(R.drawable.left_wrong_img);
                    }else{
                        holder.answerButton.setBackgroundResource(R.drawable.left_right_img);
                    }
                }
            }
        });

        // Runs after the parity styling above and overrides it, so a masked answer shows the wrong
        // image for its side whatever its wrong status.
        if (answerModule.getWrong_mask() == 1) {//已经答过了
            if (position % 2 == 1) {//右边答案
                holder.answerButton.setBackgroundResource(R.drawable.right_wrong_img);
            } else {
                holder.answerButton.setBackgroundResource(R.drawable.left_wrong_img);
            }
        } else {
            if (position % 2 == 1) {//右边答案
                holder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_right);
            } else {
                holder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector_left);
            }
        }

        // Writes false to storage before starting the pulse, but secondUseStep keeps its
        // constructor value, so every correct answer this adapter binds still pulses; an incorrect
        // answer or a false flag hides any guide left on a recycled holder.
        if (answerModule.getWrong_status() == 0 && secondUseStep) {//正确答案
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
            startGuideAnimation(holder);
        } else {
            hideGuide(holder);
        }
    }

    /**
     * The guide pulses from 100% to 115% and back, 500 ms per cycle, repeating until hideGuide.
     * A pulse left from an earlier bind is cancelled, and the new one is kept in the guide's tag.
     */
    private void startGuideAnimation(AnswerHolder holder) {

        holder.guideImage.setVisibility(View.VISIBLE);

        // Must come before setTag, which would otherwise drop the only reference to the old set
        // while it keeps animating.
        AnswerVideoAdapter.cancelGuideAnimation(holder.guideImage);
        AnimatorSet guideAnimator = new AnimatorSet();
        holder.guideImage.setTag(guideAnimator);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(holder.guideImage, "scaleX", 1.0f, 1.15f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(holder.guideImage, "scaleY", 1.0f, 1.15f, 1.0f);
        // Repeat is set on the child animators, while the 500 ms duration set on the AnimatorSet
        // is applied to both children.
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        guideAnimator.setDuration(500);
        guideAnimator.setInterpolator(new DecelerateInterpolator());
        guideAnimator.play(scaleXAnimator).with(scaleYAnimator);
        // Raises the guide above its siblings so it is drawn over the button.
        holder.guideImage.bringToFront();
        guideAnimator.start();

    }

    /**
     * Only a visible guide is hidden, and only then is the stored flag written false. Its pulse is
     * cancelled, which clearAnimation alone does not do for property animators.
     */
    private void hideGuide(AnswerHolder holder) {
        // Because of the visibility check, calling this on a guide that is already hidden, as each
        // non-guide bind does, writes nothing.
        if (holder.guideImage.getVisibility() == View.VISIBLE) {
            AnswerVideoAdapter.cancelGuideAnimation(holder.guideImage);
            holder.guideImage.setVisibility(View.GONE);
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }
    @Override
    public int getItemCount() {
        AppLogger.debug("AnswerListAdapter","AnswerListAdapter  getItemCount answerListBeanList "+answers);
        AppLogger.debug("AnswerListAdapter","AnswerListAdapter  getItemCount answerListBeanList.size() "+(answers == null ? 0 : answers.size()));
        return answers == null ? 0 : answers.size();
    }

    public final class AnswerHolder extends RecyclerView.ViewHolder {

        public TextView answerText;
        public ImageButton answerButton;
        public ImageView guideImage;

        /**
         * Looks up the three views once per inflated item so binds can reuse them; the layout must
         * define all three ids, or binding throws on the null field.
         */
        public AnswerHolder(View view) {
            super(view);
            answerText = view.findViewById(R.id.tv_answer);
            answerButton = view.findViewById(R.id.ib_answer_btn);
            guideImage = view.findViewById(R.id.img_guide_item);
        }
    }
}
