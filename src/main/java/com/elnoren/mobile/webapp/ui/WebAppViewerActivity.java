package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * 网页查看页：打开 "webViewerParams" 的地址。
 */
public class WebAppViewerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (params != null && params.getUrl() != null) {
            webView.loadUrl(params.getUrl());
        }
    }
}
