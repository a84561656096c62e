/*
 * Shows answer choices as whole-item tap targets with one background style. Each bind resets the
 * item to the normal background, white text and a hidden right image. Tapping an answer that is
 * not yet masked marks the item selected, reports its position to the listener and hides the
 * guide. It then swaps in the answered background and shows the right image only for an answer
 * whose wrong status is not 1. As in AnswerListAdapter, the correct answer gets a pulsing guide
 * while the stored flag read at construction is true, with its animator kept in the guide image's
 * tag and stopped through AnswerVideoAdapter.cancelGuideAnimation.
 */
package com.callevex.video.home.play.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.callevex.video.home.play.entity.AnswerModule;

import ads.loader.AppLogger;
import ads.loader.SpUtil;

import java.util.List;

public class AnswerListAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private OnNewAnswerSelectListener listener;

    public interface OnNewAnswerSelectListener {
        void onAnswerSelected(int position);
    }
    private Context context;
    private List<AnswerModule> answers;

    /**
     * Read once in the constructor and never reassigned, so the stored false written while binding
     * affects only adapters built later.
     */
    private boolean secondUseStep;

    public AnswerListAdapterNew(Context context, List<AnswerModule> answers, OnNewAnswerSelectListener listener) {
        this.context = context;
        this.answers = answers;
        this.listener = listener;
        // The guide stays on until one is hidden, which stores false under this key.
        this.secondUseStep = SpUtil.getBoolean("file_answer_data", "key_second_use_step", true);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppLogger.debug("AnswerListAdapter", "AnswerListAdapter onCreateViewHolder ");
        View view = LayoutInflater.from(context).inflate(R.layout.answer_item_layout_new, parent, false);
        // No minimum width is set here, unlike AnswerListAdapter, so item size comes from the
        // layout alone.
        return new AnswerHolder(view);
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
        AnswerHolder holder = (AnswerHolder) holders;
        AnswerModule answerModule = answers.get(position);
        holder.answerText.setText(answerModule.getAnswer_name());
        // Reset first because holders are recycled: a holder last bound to an answered item would
        // otherwise keep its answered background, selection or visible right image.
        holder.contentView.setBackgroundResource(R.drawable.answer_btn_nor_bg);
        holder.rightImage.setVisibility(View.GONE);

        holder.itemView.setSelected(false);

        // Text colour is reset on each bind because a tap sets it from R.color.white.
        holder.answerText.setTextColor(Color.parseColor("#ffffff"));

        // Here the whole item is the click target, and the listener is replaced on each bind with
        // this bind's position and model.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppLogger.debug("AnswerListAdapter", "handleAnswer answerListBean.getWrong_status():" + answerModule.getWrong_status());
                // A masked answer ignores taps, leaving its text colour, selection and background
                // untouched.
                if (answerModule.getWrong_mask() == 1) {//答过了
                    return;
                }

                AppLogger.debug("AnswerListAdapter", "handleAnswer item click:" + position);
                holder.answerText.setTextColor(context.getResources().getColor(R.color.white));


                // Without a listener the item is not marked selected and the guide stays, though
                // the background and right image below still change.
                if (listener != null) {
                    holder.itemView.setSelected(true);


                    listener.onAnswerSelected(position);
                    hideGuide(holder);
                }

                // Both branches set the same answered background and differ only in the right
                // image, which is shown just for the correct answer.
                if (answerModule.getWrong_status() == 1) {//错的答案
                    holder.contentView.setBackgroundResource(R.drawable.right_wrong_img_new);
                    holder.rightImage.setVisibility(View.GONE);
                }else{
                    holder.rightImage.setVisibility(View.VISIBLE);

                    holder.contentView.setBackgroundResource(R.drawable.right_wrong_img_new);

                }

            }
        });

        // A masked answer gets the answered background without the right image, whether it is
        // correct or not.
        if (answerModule.getWrong_mask() == 1) {//已经答过了
            holder.contentView.setBackgroundResource(R.drawable.right_wrong_img_new);
            holder.rightImage.setVisibility(View.GONE);

        } else {
            holder.contentView.setBackgroundResource(R.drawable.answer_btn_nor_bg);
            holder.rightImage.setVisibility(View.GONE);
        }


        // Storage gets false before the pulse starts, but secondUseStep is unchanged, so every
        // correct answer bound by this adapter still pulses; any other case hides a guide left on
        // a recycled holder.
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

        // Must precede setTag, which would otherwise drop the only reference to a set that is
        // still running.
        AnswerVideoAdapter.cancelGuideAnimation(holder.guideImage);
        AnimatorSet guideAnimator = new AnimatorSet();
        holder.guideImage.setTag(guideAnimator);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(holder.guideImage, "scaleX", 1.0f, 1.15f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(holder.guideImage, "scaleY", 1.0f, 1.15f, 1.0f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        guideAnimator.setDuration(500);
        guideAnimator.setInterpolator(new DecelerateInterpolator());
        guideAnimator.play(scaleXAnimator).with(scaleYAnimator);
        holder.guideImage.bringToFront();
        guideAnimator.start();

    }

    /**
     * Only a visible guide is hidden, and only then is the stored flag written false. Its pulse is
     * cancelled, which clearAnimation alone does not do for property animators.
     */
    private void hideGuide(AnswerHolder holder) {
        // A guide that is already hidden leaves storage untouched.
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
        public ImageView guideImage;
        public ImageView rightImage;
        public RelativeLayout contentLayout;
        public View contentView;

        /**
         * tv_answer, img_guide_item, right_img and item_content_view are dereferenced during
         * binding, so the layout must define them.
         */
        public AnswerHolder(View view) {
            super(view);
            answerText = view.findViewById(R.id.tv_answer);
            guideImage = view.findViewById(R.id.img_guide_item);
            rightImage = view.findViewById(R.id.right_img);
            contentLayout = view.findViewById(R.id.item_content);
            contentView = view.findViewById(R.id.item_content_view);
        }
    }
}
