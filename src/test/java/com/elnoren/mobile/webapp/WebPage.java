package com.elnoren.mobile.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.jsprotocal.JsBridge;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A web page in the app's web viewer, as a test plays it: the messages the page would post to the
 * bridge, and the script that the app ran in the page.
 */
public class WebPage {
    public final WebAppViewerActivity activity;
    private final WebView webView;

    public WebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("about:blank");
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                        .putExtra(WebAppViewerFragment.KEY_PARAMS, params)).setup().get();
        WebAppViewerFragment fragment = (WebAppViewerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        webView = fragment.getWebView();
    }

    public void post(String name, String json) {
        ((JsBridge) shadowOf(webView).getJavascriptInterface(JsBridge.NAME)).postMessage(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the app ran in the page, or null. */
    public String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    public Intent nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
