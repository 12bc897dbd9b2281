/*
 * Opens WebAppViewerActivity on about:blank and takes the WebView from its first fragment. From
 * there, Robolectric's shadow returns the registered JsBridge and the last script evaluated.
 * postNow, post, until and lastJs each run the main looper, so the work the bridge posts has
 * finished before a test looks. message recognises a jsBridge.trigger call and returns the JSON
 * argument it carried.
 */
package com.elnoren.mobile.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.jsprotocal.JsBridge;

import java.time.Duration;
import java.util.concurrent.Callable;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A web page in the app's web viewer, as a test plays it: the messages the page would post to the
 * bridge, and the script that the app ran in the page.
 */
public class WebPage {
    /**
     * Public so tests can check isFinishing and take the activities it started.
     */
    public final WebAppViewerActivity activity;
    private final WebView webView;

    public WebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("about:blank");
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                        .putExtra(WebAppViewerFragment.KEY_PARAMS, params)).setup().get();
        // The viewer's first fragment is expected to be the WebAppViewerFragment; if it is not,
        // this cast throws.
        WebAppViewerFragment fragment = (WebAppViewerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        webView = fragment.getWebView();
    }

    /** The page posts a message, which the app handles at once. */
    public void postNow(String name, String json) {
        ((JsBridge) shadowOf(webView).getJavascriptInterface(JsBridge.NAME)).postMessage(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page posts a message; a book protocol handles none in its first 100 ms, so this waits them out. */
    public void post(String name, String json) throws InterruptedException {
        postNow(name, json);
        // The real sleep covers delays timed by the wall clock, and idleFor covers delayed tasks
        // queued on the main looper. Both are needed because the looper clock does not move on its
        // own.
        Thread.sleep(110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
    }

    /** The data of the last message the app sent the page, which must be of protocol {@code name}. */
    public JSONObject message(String name) throws JSONException {
        String js = lastJs();
        // For example, CLIENT_UPLOAD_FILE gives the prefix window.jsBridge &&
        // jsBridge.trigger("CLIENT_UPLOAD_FILE", because JSONObject.quote adds the quotes.
        String prefix = "window.jsBridge && jsBridge.trigger(" + JSONObject.quote(name) + ",";
        if (js == null || !js.startsWith(prefix)) {
            throw new AssertionError("no " + name + " message: " + js);
        }
        // Drops the prefix and the final closing parenthesis. For example,
        // ...trigger("X",{"status":"pause"}) yields {"status":"pause"}.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    /** Runs the main looper, its clock going on with real time, until {@code condition} holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition fails, so a condition that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Each round sleeps 20 ms of real time and moves the looper clock 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The last script the app ran in the page, or null. */
    public String lastJs() {
        // Idling first makes sure scripts posted to the main thread are evaluated before the last
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    public static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Intent nextStartedActivity() {
        // Each call takes one intent off the queue and returns null when the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }
}
