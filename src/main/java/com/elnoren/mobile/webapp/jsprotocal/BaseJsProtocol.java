/*
 * Base of the page bridge handlers. JsBridge creates one per protocol name and passes it the
 * page's JSON, and answers go back as a script run in the page. onActivityResult and release do
 * nothing unless a subclass overrides them.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

/**
 * A handler of one protocol that a web page sends through the bridge ({@link JsBridge}); it
 * answers the page with {@link #sendToJs}.
 */
public abstract class BaseJsProtocol {
    protected Activity activity;
    /** The fragment holding the page, or null when an activity holds it. */
    protected Fragment fragment;
    private final WebClient webClient;

    public BaseJsProtocol(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void handle(String json);

    /**
     * Calls the page's {@code jsBridge.trigger(protocolName, data)} with the JSON {@code json}.
     */
    protected void sendToJs(String protocolName, String json) {
        // The name is quoted and escaped, but json is inserted as is, so it must be a JSON value;
        // a page without jsBridge ignores the call.
        webClient.evaluateJs("window.jsBridge && jsBridge.trigger(" + JSONObject.quote(protocolName) + "," + json + ")");
    }

    protected void sendResult(String json) {
        // Uses the subclass's own JsProtocol name, so every subclass that calls this must carry
        // the annotation.
        sendToJs(getClass().getAnnotation(JsProtocol.class).name(), json);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
