/*
 * Runs both answer-option adapters inside a real RecyclerView under Robolectric and checks what a
 * caller sees. answers() builds three options in a fixed order, and show() attaches an adapter to
 * a two-column grid in a fresh activity and lets the looper lay it out. Each test then reads
 * holders by adapter position, checks the text, guide visibility and background drawable
 * resources, and clicks options to see which positions reach the tap callback. The SpUtil flag
 * "key_second_use_step" is written before each adapter is built, because binding reads it and the
 * first adapter clears it.
 */
package com.callevex.video.home.play.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.AnswerModule;
import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.loader.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The answer option adapters, shown in a list the way a caller uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnswerListAdapterTest extends AppTestBase {

    /**
     * Gives the option the id "id-" plus its name. wrongStatus 0 marks the right answer, and
     * wrongMask 1 marks an option that was already answered.
     */
    private static AnswerModule answer(String name, int wrongStatus, int wrongMask) {
        AnswerModule m = new AnswerModule();
        m.setAnswer_id("id-" + name);
        m.setAnswer_name(name);
        m.setWrong_status(wrongStatus);
        m.setWrong_mask(wrongMask);
        return m;
    }

    /**
     * The order sets the positions: 0 is right, 1 is wrong and 2 is masked, and the tests look up
     * holders by those numbers.
     */
    private static List<AnswerModule> answers() {
        // right answer, wrong answer, and one already answered (masked)
        return Arrays.asList(answer("晴天", 0, 0), answer("稻香", 1, 0), answer("后来", 1, 1));
    }

    /**
     * A set-up activity gives the list a window to measure in. The two-column grid puts position 1
     * in the right column and position 2 in the left. runLooper(100) runs two 50 ms idle steps so
     * the holders are bound before findViewHolderForAdapterPosition is called; otherwise it can
     * return null.
     */
    private static RecyclerView show(RecyclerView.Adapter<?> adapter) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.setAdapter(adapter);
        activity.setContentView(list);
        runLooper(100);
        return list;
    }

    /**
     * Returns the drawable resource id that the background was inflated from, so it can be
     * compared directly with R.drawable constants.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Whether an animator still moves v's scale (with ShadowChoreographer paused, so frames follow the clock). */
    public static boolean pulsing(View v) throws InterruptedException {
        // Reads scaleX, advances the looper by 150 ms (three 50 ms steps) and reads it again. With
        // the choreographer paused, frames only move with the clock, so a running animator changes
        // the value between the reads and an absent or cancelled one leaves it equal.
        float scale = v.getScaleX();
        runLooper(150);
        return scale != v.getScaleX();
    }

    @Test
    public void answerListAdapterBindsAndReportsTheTappedAnswer() throws Exception {
        // Set to true so this adapter places its guide; the later assertion finds the flag false,
        // so the guide appears only the first time.
        SpUtil.putBoolean("file_answer_data", "key_second_use_step", true);
        // Paused before show() so the guide animator's frames are driven only by runLooper, which
        // pulsing() relies on.
        ShadowChoreographer.setPaused(true);
        final List<Integer> tapped = new ArrayList<>();
        // tapped::add records every position the adapter reports, in order.
        AnswerListAdapter adapter = new AnswerListAdapter(
                Robolectric.buildActivity(Activity.class).get(), answers(), tapped::add);
        RecyclerView list = show(adapter);
        AnswerListAdapter.AnswerHolder right = (AnswerListAdapter.AnswerHolder) list.findViewHolderForAdapterPosition(0);
        AnswerListAdapter.AnswerHolder wrong = (AnswerListAdapter.AnswerHolder) list.findViewHolderForAdapterPosition(1);
        AnswerListAdapter.AnswerHolder masked = (AnswerListAdapter.AnswerHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("晴天", right.answerText.getText().toString());
        assertEquals("稻香", wrong.answerText.getText().toString());
        // the guide goes on the right answer only, once
        assertEquals(View.VISIBLE, right.guideImage.getVisibility());
        assertTrue(pulsing(right.guideImage));
        assertEquals(View.GONE, wrong.guideImage.getVisibility());
        assertFalse(SpUtil.getBoolean("file_answer_data", "key_second_use_step", true));
        // Before any tap, the masked option at even position 2 already shows the left-column wrong
        // image, and the unanswered wrong option shows the plain selector.
        assertEquals(R.drawable.left_wrong_img, background(masked.answerButton));
        assertEquals(R.drawable.answer_btn_selector_right, background(wrong.answerButton));

        // Position 1 is odd, so the wrong answer's image is the right-column one after the tap.
        wrong.answerButton.performClick();
        assertEquals(Arrays.asList(1), tapped);
        assertTrue(wrong.answerButton.isSelected());
        assertEquals("odd position: the right-column wrong image", R.drawable.right_wrong_img, background(wrong.answerButton));
        // The right answer at position 0 gets the left-column right image, its guide is hidden and
        // its animator is stopped.
        right.answerButton.performClick();
        assertEquals(R.drawable.left_right_img, background(right.answerButton));
        assertEquals(View.GONE, right.guideImage.getVisibility());
        assertFalse("and its pulse stops", pulsing(right.guideImage));
        // A tap on the masked option adds nothing, so the list stays [1, 0].
        masked.answerButton.performClick();
        assertEquals("an answered option reports nothing", Arrays.asList(1, 0), tapped);
    }

    @Test
    public void answerListAdapterNewBindsAndReportsTheTappedAnswer() throws Exception {
        // With the flag false, the right answer's guide is expected to stay hidden in this
        // adapter.
        SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        final List<Integer> tapped = new ArrayList<>();
        // This adapter takes taps on itemView and paints backgrounds on contentView instead of a
        // separate button.
        AnswerListAdapterNew adapter = new AnswerListAdapterNew(
                Robolectric.buildActivity(Activity.class).get(), answers(), tapped::add);
        RecyclerView list = show(adapter);
        AnswerListAdapterNew.AnswerHolder right = (AnswerListAdapterNew.AnswerHolder) list.findViewHolderForAdapterPosition(0);
        AnswerListAdapterNew.AnswerHolder wrong = (AnswerListAdapterNew.AnswerHolder) list.findViewHolderForAdapterPosition(1);
        AnswerListAdapterNew.AnswerHolder masked = (AnswerListAdapterNew.AnswerHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("晴天", ((TextView) right.itemView.findViewById(R.id.tv_answer)).getText().toString());
        assertEquals(View.GONE, right.guideImage.getVisibility());
        // Both the masked option (position 2) and the wrong option after its tap (position 1) use
        // right_wrong_img_new, so here the image does not depend on the column.
        assertEquals(R.drawable.right_wrong_img_new, background(masked.contentView));
        assertEquals(R.drawable.answer_btn_nor_bg, background(wrong.contentView));

        // Tapping the right answer reports 0, selects the row and shows its check mark.
        right.itemView.performClick();
        assertEquals(Arrays.asList(0), tapped);
        assertTrue(right.itemView.isSelected());
        assertEquals("the right answer is marked", View.VISIBLE, right.rightImage.getVisibility());
        wrong.itemView.performClick();
        assertEquals(View.GONE, wrong.rightImage.getVisibility());
        assertEquals(R.drawable.right_wrong_img_new, background(wrong.contentView));
        // The wrong tap reported 1 and the masked tap reports nothing, leaving [0, 1].
        masked.itemView.performClick();
        assertEquals(Arrays.asList(0, 1), tapped);
    }
}
