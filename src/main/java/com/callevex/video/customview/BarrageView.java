/*
 * Draws the barrage on a canvas, driven by a runnable that reposts itself every frame until stop
 * removes it. Each frame moves the shared offset left by speed. Once the first message and its gap
 * have fully passed the left edge, the offset jumps forward by that width and the next message
 * becomes first, so the drawn row does not jump. onDraw lays the messages end to end from offset,
 * wrapping the index, until it reaches the right edge.
 */
package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.callevex.video.home.play.entity.QuestionEntity;
import com.liquid.box.message.BarrageMessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line barrage: the messages scroll right to left in a row, one after another, and start over
 * from the first when the last has gone by.
 */
public class BarrageView extends View {
    private static final long FRAME_MS = 16;
    private final List<String> messages = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float speed;
    private final float gap;
    /** Index of the message drawn first and the x where it starts (NaN: at the right edge). */
    private int first;
    private float offset = Float.NaN;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            offset -= speed;
            if (!messages.isEmpty()) {
                float firstWidth = paint.measureText(messages.get(first)) + gap;
                // Example at density 1: a message 200 px wide plus the 40 px gap is dropped once
                // offset drops below -240. An offset of -240.5 becomes -0.5, exactly where the
                // next message was already drawn.
                if (offset + firstWidth < 0) {
                    offset += firstWidth;
                    first = (first + 1) % messages.size();
                }
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        paint.setShadowLayer(2 * density, 0, 0, 0x99000000);
        // Speed is per frame: 1.5 dp every 16 ms, about 94 dp a second.
        speed = 1.5f * density;
        gap = 40 * density;
    }

    public void setMessages(List<QuestionEntity.DataBean.ScrollMsgListBean> list) {
        messages.clear();
        for (QuestionEntity.DataBean.ScrollMsgListBean bean : list) {
            messages.add(Html.fromHtml(bean.getMsg()).toString());
        }
        first = 0;
        // NaN makes the next draw restart the row at the right edge, because the view's width is
        // only known at draw time.
        offset = Float.NaN;
        invalidate();
    }

    /** A message pushed while the feed runs joins the end of the row. */
    public void addMessage(BarrageMessageEvent event) {
        messages.add(Html.fromHtml(event.msg).toString());
        invalidate();
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        post(frame);
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (messages.isEmpty()) {
            return;
        }
        if (Float.isNaN(offset)) {
            offset = getWidth();
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this puts the middle of the glyph box, from baseline+ascent to
        // baseline+descent, at half the view's height.
        float y = (getHeight() - fm.ascent - fm.descent) / 2;
        float x = offset;
        // Stops once x passes the right edge; with a few short messages, the same message can
        // appear more than once in one row.
        for (int i = 0; x < getWidth(); i++) {
            String text = messages.get((first + i) % messages.size());
            canvas.drawText(text, x, y, paint);
            x += paint.measureText(text) + gap;
        }
    }
}
