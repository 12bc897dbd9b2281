package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Shows the web page that the extra "webViewerParams" names, under its title.
 */
public class WebAppViewerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
        setTitle(params.getTitle());
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(params.getUrl());
    }
}
