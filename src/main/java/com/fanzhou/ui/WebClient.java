/*
 * Wraps a WebView so that native code on any thread can run script in its page.
 */
package com.fanzhou.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * The native side's handle on a page: runs script in the page's WebView, on the main thread.
 */
public class WebClient {
    private final WebView webView;
    /**
     * Bound to the main looper, because WebView calls must run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebClient(WebView webView) {
        this.webView = webView;
    }

    public void evaluateJs(final String script) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null callback discards the script's result.
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
