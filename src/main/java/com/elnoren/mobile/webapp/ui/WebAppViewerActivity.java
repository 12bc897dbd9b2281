package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Shows the web page of the extra "webViewerParams".
 */
public class WebAppViewerActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        setTitle(params.getTitle());
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(params.getUrl());
    }
}
