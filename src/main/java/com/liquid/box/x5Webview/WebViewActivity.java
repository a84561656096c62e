/*
 * Shows a web page in a title-bar screen. The static helper builds the intent with the url extra
 * and lets the caller's OnIntentListener add extras such as title. It adds FLAG_ACTIVITY_NEW_TASK
 * when the context is not an activity, then starts the page. onCreate reads those extras to fill
 * the title bar and load the url into a JavaScript-enabled WebView. Back first walks the page
 * history, and the WebView is destroyed with the activity.
 */
package com.liquid.box.x5Webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.liquid.box.R;

/**
 * Shows a web page, such as the user agreement or privacy policy, with a title bar. Extras: url,
 * title, and key_title_color_black for a black title.
 */
public class WebViewActivity extends Activity {

    public static void startWebViewActivity(Context context, String url, OnIntentListener listener) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // The listener runs after url is set, so it can overwrite url as well as add title or
        // key_title_color_black.
        if (listener != null) {
            listener.onIntent(intent);
        }
        // Starting an activity from an application or service context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TextView title = findViewById(R.id.webview_title);
        title.setText(getIntent().getStringExtra("title"));
        if (getIntent().getBooleanExtra("key_title_color_black", false)) {
            title.setTextColor(Color.BLACK);
        }
        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webview_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps loading inside this WebView instead of leaving the
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    public interface OnIntentListener {
        /** Adds the caller's extras to the intent before it starts the page. */
        void onIntent(Intent intent);
    }
}
