/*
 * Draws a fixed-height, pill-shaped horizontal bar with an animated filled part and up to two
 * vertical tick marks. setProgress clamps the target value and stores the tick list. It then
 * starts a ValueAnimator whose updates write progress and progressWidth and call invalidate, so
 * onDraw repaints the fill at the animated width. Fill width and tick spacing both derive from the
 * width saved in onSizeChanged, so they stay zero until the view has been laid out. The fill is
 * trimmed to the rounded background by SRC_IN compositing on the view's hardware layer.
 */
package com.callevex.video.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import ads.loader.AppLogger;
import ads.loader.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TickProgress extends View {
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint progressPaint;
    private Paint tickPaint;
    private int tickColor = Color.parseColor("#FFF7F2");

    private int barHeight;
    private int viewWidth;
    private int viewHeight;

    private int progressWidth;
    private int tickInterval;
    private int padding;
    private int borderColor = Color.parseColor("#FFFFFF");

    private List<Integer> tickPositions = new ArrayList<>();

    private ValueAnimator progressAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    public TickProgress(Context context) {
        this(context, null);
    }

    public TickProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar is 10dp tall. onMeasure forces the view height to this value, and onDraw uses
        // half of it as the corner radius, which gives fully round ends.
        barHeight = DisplayUtils.dp2px(context, 10.0F);
        padding = DisplayUtils.dp2px(context, 0.0F);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(barHeight);
        fillPaint.setColor(Color.parseColor("#E0CBBB"));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(padding);
        borderPaint.setColor(borderColor);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(barHeight);
        progressPaint.setStyle(Paint.Style.FILL);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(padding);
        tickPaint.setColor(tickColor);
        // The hardware layer gives the SRC_IN draw in onDraw a destination holding only this
        // view's own background pill, so the fill is clipped to that pill's rounded shape.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight=h;
        viewWidth=w;
        // Splits the width into ten equal slots; for example, w = 500 gives tickInterval 50, so
        // slot 3 sits at x = 150.
        tickInterval=w/10;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the parent's spec size whatever the spec mode; height ignores the spec and
        // is always barHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bottom edge uses barHeight here and viewHeight for the fill below; the two match
        // because onMeasure fixes the height to barHeight.
        RectF backgroundRect = new RectF(padding, padding, viewWidth - padding, barHeight - padding);
        canvas.drawRoundRect(backgroundRect, barHeight / 2, barHeight / 2, fillPaint);
        canvas.drawRoundRect(backgroundRect, barHeight / 2, barHeight / 2, borderPaint);

//绘制渐变色进度条
        RectF progressRect = new RectF(padding, padding, progressWidth - padding, viewHeight - padding);
        Path path = new Path();
        Path dst = new Path();
        PathMeasure pathMeasure = new PathMeasure();
        path.moveTo(0, 0);
        path.lineTo(viewWidth, 0);
        pathMeasure.setPath(path, false);
        pathMeasure.getSegment(0, progress * pathMeasure.getLength(), dst, true);

        Shader shader = new LinearGradient(padding, padding, progressWidth, barHeight, Color.parseColor("#EF6656"), Color.parseColor("#EF6656"), Shader.TileMode.REPEAT);
        // SRC_IN keeps fill pixels only where the background pill has already drawn, which cuts
        // the rectangle's square ends to the rounded outline. The mode is cleared right after so
        // the tick lines are drawn normally.
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        progressPaint.setShader(shader);
        canvas.drawRect(progressRect, progressPaint);
        progressPaint.setXfermode(null);


        // Ticks need at least two stored positions; with fewer, only the background and fill are
        // drawn.
        if (tickPositions.size() < 2) return;
        for (int i = 0; i < 10; i++) {
            // A position p maps to slot p / 10 by integer division; for example, 35 gives slot 3
            // and a line at 3 * tickInterval. Values of 100 or more give slot 10 or higher, which
            // the loop never reaches, so no line is drawn for them.
            if (i == tickPositions.get(0) / 10 || i == tickPositions.get(1) / 10) {
                canvas.drawLine(i * tickInterval, padding, tickInterval * i, viewHeight - padding, tickPaint);
            }

        }

    }

    private float progress;

    /**
     * The list is kept by reference and read later in onDraw, where its first two elements are
     * unboxed as Integer.
     */
    public void setProgress(float curProgress, List tickPositions) {
        this.tickPositions = tickPositions;
        if (curProgress < 0) {
            curProgress = 0;
        } else if (curProgress > 1) {
            curProgress = 1;
        }
        // Allows one step per full 10% of progress, with a minimum of one step, at 200 ms each:
        // 0.45 gives 4 steps and 800 ms, and 0.05 gives 0 steps, raised to 1, so 200 ms.
        int durationSteps = (int) ((curProgress / 0.1));  //10%增加0.2秒
        if (durationSteps == 0) durationSteps = 1;
        // Set at once here, then overwritten by the animator on its first frame; if this runs
        // before layout, viewWidth is still 0 and so is the result.
        progressWidth = (int) (viewWidth * curProgress);
        AppLogger.log("setProgress " + curProgress + " mProgressWidth " + progressWidth);

        // Cancelling the earlier animation leaves only one listener writing progress and
        // progressWidth.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Each call replays the fill from 0 up to the new value rather than continuing from the
        // previous one.
        progressAnimator = ValueAnimator.ofFloat(0, curProgress).setDuration(durationSteps*200L);
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                progressWidth = (int) (progress * viewWidth);
                invalidate();
            }
        };
        progressAnimator.addUpdateListener(updateListener);
        progressAnimator.start();
    }
}
