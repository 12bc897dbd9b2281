/*
 * Receives page messages on the WebView's background thread, hands them to the main thread, and
 * routes each by name to a handler. Handlers are created lazily, one per name per bridge, and then
 * cached. Activity results go to every handler created so far, and release tears them all down. A
 * name with no matching class is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's way into the app: a page calls {@code window.androidjsbridge.postMessage(name, json)};
 * the protocol class whose {@link JsProtocol} carries that name is made once per page and handles
 * the JSON on the main thread.
 */
public class JsBridge {
    public static final String NAME = "androidjsbridge";

    /**
     * Each class listed must carry JsProtocol and a public constructor taking Activity and
     * WebClient; the first class whose name matches wins.
     */
    static final List<Class<? extends BaseJsProtocol>> PROTOCOLS = Arrays.<Class<? extends BaseJsProtocol>>asList(
            BookDownloadProtocol.class, SubjectDownloadProtocol.class, ChapterOutputProtocol.class,
            ClassGroupTaskProtocol.class, ClassicalCourseDownloadProtocol.class, UploadProtocol.class,
            BandProtocol.class, SelectResultProtocol.class);

    private final Activity activity;
    private final Fragment fragment;
    private final WebClient webClient;
    /**
     * Keeps creation order, which is the order in which handlers get activity results and release.
     */
    private final Map<String, BaseJsProtocol> protocols = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsBridge(Activity activity, Fragment fragment, WebClient webClient) {
        this.activity = activity;
        this.fragment = fragment;
        this.webClient = webClient;
    }

    @JavascriptInterface
    public void postMessage(final String name, final String json) {
        // JavascriptInterface calls arrive off the main thread; posting moves handler creation and
        // handling onto the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseJsProtocol protocol = getProtocol(name);
                if (protocol != null) {
                    protocol.handle(json);
                }
            }
        });
    }

    private BaseJsProtocol getProtocol(String name) {
        BaseJsProtocol protocol = protocols.get(name);
        if (protocol != null) {
            return protocol;
        }
        for (Class<? extends BaseJsProtocol> cls : PROTOCOLS) {
            if (cls.getAnnotation(JsProtocol.class).name().equals(name)) {
                try {
                    // A class without that constructor, or one whose constructor throws, surfaces
                    // as an IllegalStateException on the main thread.
                    protocol = cls.getConstructor(Activity.class, WebClient.class).newInstance(activity, webClient);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // Set after construction, so handlers see fragment as null inside their own
                // constructors.
                protocol.fragment = fragment;
                protocols.put(name, protocol);
                return protocol;
            }
        }
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseJsProtocol protocol : protocols.values()) {
            protocol.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        for (BaseJsProtocol protocol : protocols.values()) {
            protocol.release();
        }
        // Cleared so a message after release builds a fresh handler instead of reaching a released
        // one.
        protocols.clear();
    }
}
