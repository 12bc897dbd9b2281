/*
 * Shows a panorama page in a WebView that is built fresh on each onCreateView.
 */
package com.elnoren.mobile.vr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A VR page: the panorama page of the argument "vrUrl", shown in a WebView.
 */
public class VrFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // JavaScript is turned on for the page's scripts, and a plain WebViewClient keeps links
        // the page follows inside this view rather than handing them to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Needs arguments holding vrUrl; getArguments is null for a fragment made without them.
        webView.loadUrl(getArguments().getString("vrUrl"));
        return webView;
    }
}
