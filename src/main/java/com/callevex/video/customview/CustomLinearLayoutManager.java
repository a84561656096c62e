package com.callevex.video.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the luck list in its dialog. The list sits inside a dialog that sizes to its
 * content, so it lays out all rows and leaves scrolling to the dialog.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
