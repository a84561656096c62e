package com.liquid.box.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a "no network" panel over its content. set404Visiable shows or hides the panel; a tap
 * on the shown panel hides it and asks the RefreshListener to load again.
 */
public class NoNetFrameLayout extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private final TextView errorView;
    private RefreshListener refreshListener;

    public NoNetFrameLayout(Context context) {
        this(context, null);
    }

    public NoNetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorView = new TextView(context);
        errorView.setText("网络不给力，点击重试");
        errorView.setTextColor(Color.GRAY);
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                set404Visiable(false);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children so the panel lies on top of them.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void set404Visiable(boolean visible) {
        errorView.setVisibility(visible ? VISIBLE : GONE);
    }
}
