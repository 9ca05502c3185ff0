/*
 * Opens one full-window WebView on the URL passed in the starting Intent, with the back key
 * walking the page history before it closes the activity.
 */
package com.branozo.cake;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the Intent's "url" extra inside the app.
 */
public class CommonWebViewActivity extends Activity {
    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _webView = new WebView(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this WebView.
        _webView.setWebViewClient(new WebViewClient());
        setContentView(_webView);
        _webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Only at the first page does back finish the activity.
        if (_webView.canGoBack()) {
            _webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
