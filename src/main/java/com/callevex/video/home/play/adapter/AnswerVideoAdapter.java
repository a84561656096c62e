/*
 * Pages through video items, inflating an ad holder for the short-video ad type and a video holder
 * for any other type. Each video page is bound with its question and two answer options: the
 * subject name as the correct answer and the first error answer as the wrong one, shuffled on
 * every page but the first. A tap on either option first needs a login and no answer on the page
 * yet. The tap is then reported to the listener with its slot index and answer id, before the
 * option pops and its guide hides. A pending position or the autoPlay flag starts the page's
 * player when that page is bound, and each is consumed on first use. updateGuides and hideGuides
 * start and hide pulsing guides; each pulse is kept in its view's tag and cancelled through
 * cancelGuideAnimation, which the answer list adapters also call.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.callevex.video.home.play.VideoPlayer;
import com.callevex.video.home.play.entity.AnswerModule;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.DrawAdItemHolder;
import com.callevex.video.home.play.itemholder.VideoItemHolder;

import ads.loader.AdManager;
import ads.loader.AppLogger;
import ads.loader.DialogHelper;
import ads.loader.HtmlTagHandler;
import ads.loader.HtmlUtils;
import ads.loader.SpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnswerVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoItemEntity> items;
    /**
     * Set to the last bound video holder, which may not be the page on screen, since RecyclerView
     * can bind ahead.
     */
    private VideoItemHolder currentHolder;

    /**
     * One AnimatorSet per answer slot, so a pop is cancelled only by the next pop in the same
     * slot.
     */
    private AnimatorSet firstAnswerAnimator;
    private AnimatorSet secondAnswerAnimator;

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    /**
     * Holds only the most recently started guide pulse; each view's own pulse is reached through
     * its tag.
     */
    private AnimatorSet guideAnimator;

    /**
     * Consumed together with pendingPlayPosition by the next video bind, whatever that page's
     * position.
     */
    private boolean autoPlay;

    /**
     * Shared scratch list that is rebuilt on every page bind, though the AnswerModule objects put
     * into it are new each time.
     */
    private List<AnswerModule> answerModules = new ArrayList<>();

    public AnswerVideoAdapter(Context context, List<VideoItemEntity> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Defaults to 0, so the first video bound at position 0 starts playing unless
     * setPendingPlayPosition was called earlier; once consumed it is -1, which matches no
     * position.
     */
    private int pendingPlayPosition;

    public void setPendingPlayPosition(int position) {
        this.pendingPlayPosition = position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
        // Types come from getItemViewType: the ad type gets the draw ad layout, and any other
        // type, including 0 for a null item, gets the video layout.
        if (viewType == VideoItemEntity.SHORT_VIDEO_AD_TYPE) {
            View adView = LayoutInflater.from(context).inflate(R.layout.draw_ad_item_layout, parent, false);
            return new DrawAdItemHolder(adView);
        }
        return new VideoItemHolder(view);
    }

    private VideoItemHolder lastBoundHolder;
    private int currentPosition = -1;

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        try {
            AppLogger.debug("AnswerVideoAdapter", " onBindViewHolder:" + position);
            // Recorded before the empty-list check, so it holds the last requested position even
            // when nothing is bound.
            currentPosition = position;
            if (items == null || items.size() == 0) {
                return;
            }
            if (holder instanceof VideoItemHolder) {
                lastBoundHolder = (VideoItemHolder) holder;
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                // Makes the video page fill the RecyclerView's height.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                currentHolder = (VideoItemHolder) holder;
                currentHolder.bind(items.get(position), context);
                bindAnswerOptions(currentHolder, position);



                // Both triggers are cleared before the player check, so a set autoPlay affects
                // only the next video bound, and playback starts only when the container's first
                // child is a VideoPlayer.
                if (position == pendingPlayPosition || autoPlay) {
                    autoPlay = false;
                    pendingPlayPosition = -1;
                    if (currentHolder.videoContainer.getChildAt(0) != null && currentHolder.videoContainer.getChildAt(0) instanceof VideoPlayer) {
                        ((VideoPlayer) currentHolder.videoContainer.getChildAt(0)).startVideo();
                    }
                }
            } else if (holder instanceof DrawAdItemHolder) {
                ((DrawAdItemHolder) holder).bind(items.get(position), context);
            }
        } catch (Exception e) {
            // An exception while binding is logged and dropped, so a failing page stays partly
            // bound instead of crashing the list.
            AppLogger.error("AnswerVideoAdapter", "AnswerVideoAdapter error:" + e.getMessage());
        }

    }

    private void bindAnswerOptions(final VideoItemHolder holder, final int position) {
        try {
            // Cleared so each page starts from exactly the two options built below.
            answerModules.clear();
            //正确答案和错误答案顺序随机
            AnswerModule answerModule = new AnswerModule();
            answerModule.setAnswer_id("");
            answerModule.setAnswer_name(items.get(position).videoEntity.getSubject_name());
            // Wrong status 0 marks the correct option and 1 the wrong one, the same values the
            // answer list adapters test.
            answerModule.setWrong_status(0);
            answerModule.setWrong_mask(0);
            answerModule.setItem_select(false);
            answerModules.add(answerModule);

            AnswerModule errorModule = new AnswerModule();
            // Only the first error answer is used; an empty or null list throws here, so the catch
            // skips the option and question binding, but the click listeners below are still set.
            errorModule.setAnswer_id(items.get(position).videoEntity.getError_answer().get(0).getAnswer_id());
            errorModule.setAnswer_name(items.get(position).videoEntity.getError_answer().get(0).getAnswer_name());
            errorModule.setWrong_status(1);
            errorModule.setWrong_mask(0);
            errorModule.setItem_select(false);
            answerModules.add(errorModule);


            AppLogger.debug("AnswerVideoAdapter", " isetHandGuide currentPosition " + currentPosition + " position " + position);

            // At position 0 the correct answer stays in the first slot; on any other page the
            // shuffle puts it first or second, each with even odds.
            if (position != 0) {
                Collections.shuffle(answerModules);
            }

            holder.firstAnswerView.bind(answerModules.get(0));
            holder.secondAnswerView.bind(answerModules.get(1));


            holder.questionText.setText(HtmlUtils.fromHtml(items.get(position).videoEntity.getQuestion(), new HtmlTagHandler()));
        } catch (Exception e) {
            AppLogger.debug("AnswerVideoAdapter", " isetHandGuide Exception " + e.getMessage());
        }


        // Set outside the try so the slots stay clickable even when building the options failed.
        holder.firstAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering is blocked with the login dialog until the user is logged in, and that check
                // comes before the answered check.
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(context);
                    return;
                }

                // An answer in either slot blocks both, so a page reports at most one answer, and
                // this tap only shows a short toast.
                if (holder.firstAnswerView.isAnswered() || holder.secondAnswerView.isAnswered()) {//答过了
                    Toast.makeText(context, "本题答过了，滑动下一个视频继续吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {

                    // Reports slot index 0, not the adapter position.
                    listener.onAnswerSelected(0, holder.firstAnswerView.getSelectAnswerId());
                }

                hideGuide(holder.firstGuideView);

                playFirstAnswerAnimation(holder.firstAnswerView);
            }
        });

        holder.secondAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same login check and answered check as the first slot, in the same order.
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(context);
                    return;
                }

                if (holder.secondAnswerView.isAnswered() || holder.firstAnswerView.isAnswered()) {//答过了
                    Toast.makeText(context, "本题答过了，滑动下一个视频继续吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    listener.onAnswerSelected(1, holder.secondAnswerView.getSelectAnswerId());
                }

                hideGuide(holder.secondGuideView);
                playSecondAnswerAnimation(holder.secondAnswerView);
            }
        });
    }


    /**
     * Each slot's running animator is cancelled and a new one made, so no set replays the views
     * of earlier pages. It pops the view from 0.8 through 1.1 to 1.0 over 200 ms. The scale
     * fields are shared with the second slot and overwritten on each call.
     */
    private void playFirstAnswerAnimation(View view) {
        if (firstAnswerAnimator != null) {
            firstAnswerAnimator.cancel();
        }
        firstAnswerAnimator = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.1f, 1f);
        scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.1f, 1f);

        firstAnswerAnimator.setDuration(200);
        firstAnswerAnimator.setInterpolator(new DecelerateInterpolator());
        firstAnswerAnimator.play(scaleXAnimator).with(scaleYAnimator);
        firstAnswerAnimator.start();
    }

    /**
     * Uses its own AnimatorSet, so a pop in this slot never cancels the first slot's pop.
     */
    private void playSecondAnswerAnimation(View view) {
        if (secondAnswerAnimator != null) {
            secondAnswerAnimator.cancel();
        }
        secondAnswerAnimator = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.1f, 1f);
        scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.1f, 1f);

        secondAnswerAnimator.setDuration(200);
        secondAnswerAnimator.setInterpolator(new DecelerateInterpolator());
        secondAnswerAnimator.play(scaleXAnimator).with(scaleYAnimator);
        secondAnswerAnimator.start();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // A null list or null item maps to type 0, which onCreateViewHolder treats as a video page
        // unless 0 is the ad type.
        return (items == null || items.get(position) == null) ? 0 : items.get(position).type;
    }

    /**
     * Makes the next bound video page start playing, whatever its position.
     */
    public void setAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
    }

    private OnVideoAnswerSelectListener listener;

    /**
     * May stay null; taps then still pop the option and hide its guide but report nothing.
     */
    public void setListener(OnVideoAnswerSelectListener listener) {
        this.listener = listener;
    }


    public interface OnVideoAnswerSelectListener {
        /**
         * position is the slot index, 0 or 1, not the adapter position.
         */
        void onAnswerSelected(int position, String answerId);
    }


    /**
     * The guide pulses from 100% to 115% and back, 500 ms per cycle, repeating until the guide is
     * hidden. Each start cancels the view's running pulse and makes a new AnimatorSet, kept in the
     * view's tag.
     */
    public void startGuideAnimation(View view) {

        view.setVisibility(View.VISIBLE);

        cancelGuideAnimation(view);
        guideAnimator = new AnimatorSet();
        // The tag is how hideGuide, hideGuides and cancelGuideAnimation reach this pulse later.
        view.setTag(guideAnimator);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.15f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.15f, 1.0f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        guideAnimator.setDuration(500);
        guideAnimator.setInterpolator(new DecelerateInterpolator());
        guideAnimator.play(scaleXAnimator).with(scaleYAnimator);
        view.bringToFront();
        guideAnimator.start();

    }

    /**
     * Pulses the guide of each slot whose item name equals the page's subject name and whose view
     * is not selected, and hides the other guide; if the shuffle put the correct answer in an
     * unselected slot 1, the second guide pulses and the first is hidden. The stored guide flag is
     * not consulted here, position must index items, and a null subject name throws on equals.
     */
    public void updateGuides(int position, VideoItemHolder holder) {

        if (holder == null) {
            return;
        }

        if (items.get(position).videoEntity.getSubject_name().equals(holder.firstAnswerView.getItemName()) && !holder.firstAnswerView.isSelected()) {
            startGuideAnimation(holder.firstGuideView);
        } else {
            hideGuide(holder.firstGuideView);
        }

        if (items.get(position).videoEntity.getSubject_name().equals(holder.secondAnswerView.getItemName()) && !holder.secondAnswerView.isSelected()) {
            startGuideAnimation(holder.secondGuideView);
        } else {
            hideGuide(holder.secondGuideView);
        }

    }


    /**
     * Writes false to the stored key only when it hides a visible guide; a guide that is already
     * gone leaves storage untouched.
     */
    private void hideGuide(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            cancelGuideAnimation(view);
            view.setVisibility(View.GONE);
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }

    /**
     * clearAnimation leaves property animators running, so the pulse kept in the tag is cancelled
     * too. The answer list adapters keep their guides' pulses the same way.
     */
    static void cancelGuideAnimation(View view) {
        view.clearAnimation();
        if (view.getTag() instanceof AnimatorSet) {
            ((AnimatorSet) view.getTag()).cancel();
        }
    }

    /**
     * Applies the same steps as hideGuide to both slots and does nothing for a null holder.
     */
    public void hideGuides(VideoItemHolder holder) {

        if (holder == null) {
            return;
        }

        if (holder.firstGuideView.getVisibility() == View.VISIBLE) {
            cancelGuideAnimation(holder.firstGuideView);
            holder.firstGuideView.setVisibility(View.GONE);
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        }

        if (holder.secondGuideView.getVisibility() == View.VISIBLE) {
            cancelGuideAnimation(holder.secondGuideView);
            holder.secondGuideView.setVisibility(View.GONE);
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        }

    }


}
