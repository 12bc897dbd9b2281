/*
 * Hosts one WebAppViewerFragment under a title bar. onCreate reads the params extra, sets the
 * bar's title and attaches the fragment once. onBackPressed then asks the fragment's WebView for
 * history before leaving the screen.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * A web page screen: the title of the extra "webViewerParams" (else the page's URL) above its
 * page in a {@link WebAppViewerFragment}; back goes back in the page first.
 */
public class WebAppViewerActivity extends BaseFragmentActivity {
    protected WebAppViewerFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra(WebAppViewerFragment.KEY_PARAMS);
        // A missing extra becomes empty params, so the title and fragment code need no null
        // checks.
        if (params == null) {
            params = new WebViewerParams();
        }
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(TextUtils.isEmpty(params.getTitle()) ? params.getUrl() : params.getTitle());
        // The on-screen back button finishes at once. It skips the page history that system back
        // walks.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webFragment = (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After recreation the fragment manager restores the old fragment. A new one is added only
        // when none exists, so two pages never stack.
        if (webFragment == null) {
            webFragment = WebAppViewerFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, webFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // getWebView is null once the fragment's view is destroyed, and back then falls through to
        // the normal behaviour.
        if (webFragment.getWebView() != null && webFragment.getWebView().canGoBack()) {
            webFragment.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
