/*
 * The shorter padded side sets the diameter, and the rest is split evenly as margin, so the disc
 * stays round and centred. The sector starts at -90°, which is 12 o'clock in Canvas angles, and
 * each percent adds 3.6°: 25 fills a quarter and 100 the whole disc.
 */
package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie progress: a filled sector from 12 o'clock, clockwise, over a pale disc. Progress is a
 * percentage, 0 to 100.
 */
public class SectorProgressView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0x33FFFFFF);
        sectorPaint.setColor(0xFFFFC107);
    }

    public void setProgress(int progress) {
        // Not clamped; above 100 the sweep reaches 360° or more and the whole disc is filled.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, bgPaint);
        // useCenter true joins the arc ends to the centre, giving a wedge instead of a curved
        // band.
        canvas.drawArc(oval, -90, progress * 3.6f, true, sectorPaint);
    }
}
