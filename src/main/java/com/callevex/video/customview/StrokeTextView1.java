package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Outlined title text of the luck reward dialog, drawn like StrokeTextView with a white outline.
 */
public class StrokeTextView1 extends StrokeTextView {

    public StrokeTextView1(Context context) {
        this(context, null);
    }

    public StrokeTextView1(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        strokeText.setTextColor(Color.WHITE);
    }
}
