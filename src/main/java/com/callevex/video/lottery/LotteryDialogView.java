package com.callevex.video.lottery;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 lucky-draw wheel. Slots 0-8 run row by row; the centre (slot 4) is the draw button and
 * the eight others form the ring the light runs round. A spin goes at least three laps and stops
 * on the ring place set by setmLuckNum, then reports to the finish callback.
 */
public class LotteryDialogView extends LinearLayout {
    /** Slots in ring order, clockwise from the top left: the order of LotteryData.infoList. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};
    private static final int CENTER = 4;
    private static final int COLOR_CELL = 0xFFFFF1D6;
    private static final int COLOR_LIT = 0xFFFFC233;

    private final TextView[] cells = new TextView[9];
    private List<LotteryInfoEntity> luckConfs = new ArrayList<>();
    private boolean isDraw;
    private int mLuckNum;
    /** Ring place lit now, -1 before the first spin. */
    private int current = -1;
    private int stepsLeft;
    private OnLuckyClickListener luckyClickListener;
    private OnLotteryFinishCallBack finishCallBack;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            light((current + 1) % RING.length);
            stepsLeft--;
            if (stepsLeft > 0) {
                // Runs fast, then slows down over the last lap.
                postDelayed(this, stepsLeft > RING.length ? 60 : 60 + (RING.length - stepsLeft) * 40);
            } else if (finishCallBack != null) {
                finishCallBack.onLotteryFinish();
            }
        }
    };

    public LotteryDialogView(Context context) {
        this(context, null);
    }

    public LotteryDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        int minHeight = (int) (76 * getResources().getDisplayMetrics().density);
        for (int row = 0; row < 3; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int col = 0; col < 3; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight(minHeight);
                cell.setBackgroundColor(COLOR_CELL);
                cell.setTextColor(0xFF8A3B12);
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(margin, margin, margin, margin);
                rowLayout.addView(cell, lp);
                cells[row * 3 + col] = cell;
            }
        }
        TextView center = cells[CENTER];
        center.setBackgroundColor(0xFFFF5A36);
        center.setTextColor(Color.WHITE);
        center.setTextSize(20);
        center.setText("抽奖");
        center.setOnClickListener(v -> {
            if (!isDraw && luckyClickListener != null) {
                luckyClickListener.onLuckyClick(!luckConfs.isEmpty());
            }
        });
    }

    /** Slot data in slot order (row by row, 9 entries); slot 4 is the button and keeps its text. */
    public void setLuckConfs(List<LotteryInfoEntity> luckConfs) {
        this.luckConfs = luckConfs;
        for (int i = 0; i < luckConfs.size(); i++) {
            if (i == CENTER) {
                continue;
            }
            LotteryInfoEntity info = luckConfs.get(i);
            cells[i].setText(TextUtils.isEmpty(info.getMsg2()) ? info.getMsg1() : info.getMsg1() + "\n" + info.getMsg2());
        }
    }

    /** true once this dialog has drawn (or is locked): the button then ignores taps. */
    public void setDraw(boolean isDraw) {
        this.isDraw = isDraw;
        cells[CENTER].setAlpha(isDraw ? 0.5f : 1f);
    }

    /** The ring place (0-based index into LotteryData.infoList) the next spin stops on. */
    public void setmLuckNum(int luckNum) {
        this.mLuckNum = luckNum;
    }

    public void startLottery() {
        if (current < 0) {
            light(0);
        }
        stepsLeft = 3 * RING.length + ((mLuckNum - current) % RING.length + RING.length) % RING.length;
        postDelayed(step, 60);
    }

    /** Stops a spin where it is, without the finish callback. */
    public void stopLottery() {
        removeCallbacks(step);
    }

    private void light(int place) {
        if (current >= 0) {
            cells[RING[current]].setBackgroundColor(COLOR_CELL);
        }
        current = place;
        cells[RING[place]].setBackgroundColor(COLOR_LIT);
    }

    public void setOnLuckyClickLinster(OnLuckyClickListener listener) {
        this.luckyClickListener = listener;
    }

    public void setOnLotteryFinishCallBack(OnLotteryFinishCallBack callBack) {
        this.finishCallBack = callBack;
    }

    public interface OnLuckyClickListener {
        /** hasSlots: whether the wheel holds its slots yet. */
        void onLuckyClick(boolean hasSlots);
    }

    public interface OnLotteryFinishCallBack {
        void onLotteryFinish();
    }
}
