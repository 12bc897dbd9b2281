/*
 * Owns one WebView and its JsBridge for the lifetime of the fragment's view. Params arrive through
 * the arguments set by newInstance, or through updateParams. onCreateView builds the WebView,
 * wires the bridge and loads the URL; onDestroyView releases the bridge and destroys the view.
 * Activity results reach the bridge through onActivityResult. The load, refresh and scroll helpers
 * do nothing while no view exists.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.JsBridge;
import com.fanzhou.ui.WebClient;

/**
 * Shows the page of its {@link WebViewerParams} in a WebView (links open in place) and reports
 * the page's scrolling.
 */
public class WebAppViewerFragment extends Fragment {
    /**
     * The same key is used for the activity's extra and for the fragment's argument.
     */
    public static final String KEY_PARAMS = "webViewerParams";

    private WebViewerParams params;
    private WebView webView;
    private JsBridge jsBridge;
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScroll(WebView webView);
    }

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Params set by updateParams before the view existed take priority over the arguments.
        if (params == null && getArguments() != null) {
            params = (WebViewerParams) getArguments().getSerializable(KEY_PARAMS);
        }
        webView = new WebView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Called on every scroll change, with the WebView itself so listeners can read its
                // scroll position.
                if (onScrollListener != null) {
                    onScrollListener.onScroll(this);
                }
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        jsBridge = new JsBridge(getActivity(), this, new WebClient(webView));
        // Page scripts reach the bridge under JsBridge.NAME. That only works because JavaScript is
        // enabled above.
        webView.addJavascriptInterface(jsBridge, JsBridge.NAME);
        // Without a URL the WebView stays blank.
        if (params != null && params.getUrl() != null) {
            webView.loadUrl(params.getUrl());
        }
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before the view was created have no bridge and are dropped.
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // The bridge is released before the WebView it talks to is destroyed. webView is then set
        // to null so later calls skip it.
        jsBridge.release();
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Shows the page of {@code params}, in the same WebView once the view exists.
     */
    public void updateParams(WebViewerParams params) {
        this.params = params;
        // params must not be null here. Before the view exists only the field is set, and
        // onCreateView loads it.
        if (webView != null && params.getUrl() != null) {
            webView.loadUrl(params.getUrl());
        }
    }

    /**
     * Loads the current page again.
     */
    public void refresh(int mode) {
        // mode is not used; the WebView just reloads its current page.
        if (webView != null) {
            webView.reload();
        }
    }

    public void scrollToTop() {
        scrollWebTo(0, 0);
    }

    public void scrollWebTo(int x, int y) {
        if (webView != null) {
            webView.scrollTo(x, y);
        }
    }
}
