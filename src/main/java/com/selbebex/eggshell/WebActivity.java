/*
 * Loads one page given in the intent into a WebView with JavaScript enabled, under the title
 * passed alongside it; the back control just finishes the screen.
 */
package com.selbebex.eggshell;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page of extra "web_url" in a WebView under the title of extra "web_title". Links open
 * inside the same view.
 */
public class WebActivity extends BaseActivity {

    private static final String WEB_URL = "web_url";
    private static final String WEB_TITLE = "web_title";

    private TextView titleTextView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);

        titleTextView = (TextView) findViewById(R.id.web_title_text);
        titleTextView.setText(getIntent().getStringExtra(WEB_TITLE));

        webView = (WebView) findViewById(R.id.web_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(WEB_URL);
        // Without a url nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void backClick(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent sees how long this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
