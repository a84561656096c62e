package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text with an outline. strokeText is a twin TextView built from the same attributes whose paint
 * only strokes; it is drawn under this view's own text, so its text colour is the outline colour.
 */
public class StrokeTextView extends TextView {
    public final TextView strokeText;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeText = new TextView(context, attrs, defStyleAttr);
        strokeText.setBackground(null);
        strokeText.getPaint().setStyle(Paint.Style.STROKE);
        strokeText.getPaint().setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        strokeText.setTextColor(0xFFD8420F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.equals(strokeText.getText(), getText())) {
            strokeText.setText(getText());
        }
        strokeText.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
        strokeText.layout(0, 0, getWidth(), getHeight());
        strokeText.draw(canvas);
        super.onDraw(canvas);
    }
}
