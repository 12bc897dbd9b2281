package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Shows the web page its "webViewerParams" extra names.
 */
public class WebAppCommonViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (params != null && params.getUrl() != null) {
            webView.loadUrl(params.getUrl());
        }
    }
}
