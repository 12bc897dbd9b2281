/*
 * Drives an HTML editor page in a WebView by sending script through javascript: URLs, and collects
 * return values through a JavaScript interface named javaJs. Fire-and-forget calls go through
 * evaluateJs, often via executeFormatted with an argument escaped for a single-quoted literal.
 * callJs registers a callback in pendingCallbacks and wraps the script as javaJs.onResult(id,
 * script), so the page passes the value to JsResultHandler, which finds the callback by id and
 * posts it to handler. pendingCallbacks is used from both the caller's thread and the WebView's
 * JavaScript thread, so every access to it is synchronized on the list.
 */
package com.elnoren.mobile.editor.footer;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.mobile.editor.JsResultCallback;
import com.elnoren.mobile.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class HtmlEditorBridge {
    private static final String CONTENT_PREF_KEY = "sp_html_editor_content";
    private static final String JS_INTERFACE_NAME = "javaJs";

    private WebView webView;
    private List<JsResultCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Bound to the thread that constructs the bridge, so results arriving on the JavaScript thread
     * are posted back there.
     */
    protected Handler handler = new Handler();

    public HtmlEditorBridge(WebView webView) {
        this.webView = webView;
        JsResultHandler handler = new JsResultHandler();
        // Registers the handler under the name that callJs uses; the WebView exposes it to pages
        // loaded after this call.
        webView.addJavascriptInterface(handler, JS_INTERFACE_NAME);
    }

    public void insertHtml(String html) {
        // Example: a'b is sent as HH.insertHtml('a\'b').
        executeFormatted("HH.insertHtml('%s')", escapeJsString(html));
    }

    public void insertImage(String imgHtml) {
        // The value becomes the quoted src of a one-element array, with the float style set to
        // left.
        String params = String.format("[{\nsrc: '%s',\nfloatStyle : 'left'\n}]", escapeJsString(imgHtml));
        executeFormatted("HH.insertImage(%s)", params);
    }

    public void requestContent() {
        evaluateJs("getContent()");
    }

    public void loadSavedContent() {
        String content = PrefUtil.getString(webView.getContext(), CONTENT_PREF_KEY, "");
        executeFormatted("HH.setContent('%s')", escapeJsString(content));
    }

    public void setContent(String html) {
        executeFormatted("HH.setContent('%s')", escapeJsString(html));
    }

    public void requestHtmlContent() {
        evaluateJs("HH.getContent()");
    }

    /**
     * Unlike requestHtmlContent, this hands the value to the callback instead of discarding it.
     */
    public void getContent(JsResultCallback callback) {
        callJs("HH.getContent()", callback);
    }

    public void checkDirty(JsResultCallback callback) {
        callJs("HH.isDirty()", callback);
    }

    public void checkHasContents(JsResultCallback callback) {
        callJs("HH.hasContents()", callback);
    }

    public void requestAttachments() {
        evaluateJs("HH.getAttachments()");
    }

    public void getAttachments(JsResultCallback callback) {
        callJs("HH.getAttachments()", callback);
    }

    public void insertObject(String json) {
        executeFormatted("HH.insertObject('%s')", escapeJsString(json));
    }

    public void insertCloudObject(String json) {
        // The json is spliced in unescaped as a script value, so it must already be valid script;
        // the same holds for the other typed insert methods.
        executeFormatted("HH.insertObject('cloud',%s)", json);
    }

    public void insertMySpaceObject(String json) {
        executeFormatted("HH.insertObject('mySpace',%s)", json);
    }

    public void insertNoteObject(String json) {
        executeFormatted("HH.insertObject('note',%s)", json);
    }

    public void insertChapterObject(String json) {
        executeFormatted("HH.insertObject('chapter',%s)", json);
    }

    public void insertQaObject(String json) {
        executeFormatted("HH.insertObject('qa',%s)", json);
    }

    public void insertMicroCourseObject(String json) {
        executeFormatted("HH.insertObject('microCourse',%s)", json);
    }

    public void insertBbsObject(String json) {
        executeFormatted("HH.insertObject('bbs',%s)", json);
    }

    public void insertAudioObject(String json) {
        executeFormatted("HH.insertObject('audio',%s)", json);
    }

    public void setPlaceholder(String placeholder) {
        executeFormatted("HH.setPlaceholder('%s')", escapeJsString(placeholder));
    }

    private static String escapeJsString(String value) {
        // A null passes through, and String.format then writes the text null into the script.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // A raw % would be read as a percent escape inside the javascript: URL, so it is
                // sent as a script escape instead.
                case '%': sb.append("\\u0025"); break;
                // These two line separators end a string literal in older JavaScript engines, so
                // they are escaped like newlines.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void insertVideoObject(String json) {
        executeFormatted("HH.insertObject('video',%s)", json);
    }

    public void insertResourceLibraryObject(String json) {
        executeFormatted("HH.insertObject('resourceLibrary',%s)", json);
    }

    /**
     * This and runRawScriptAlt both run the script unchanged through evaluateJs.
     */
    public void runRawScript(String script) {
        evaluateJs(script);
    }

    public void runRawScriptAlt(String script) {
        evaluateJs(script);
    }

    public void executeFormatted(String script, String arg) {
        // script is the format and arg is the value, so a literal % in script itself must be
        // written as %%.
        String formatted = String.format(script, arg);
        evaluateJs(formatted);
    }

    public void evaluateJs(String script) {
        // Any value the script returns is dropped; use callJs to receive one.
        webView.loadUrl("javascript:" + script);
    }

    /**
     * Runs the script and hands its value back through javaJs.onResult; at most ten callbacks are kept waiting.
     */
    public void callJs(String script, JsResultCallback callback) {
        if (callback == null) {
            // With no callback the script just runs, and its value is lost.
            evaluateJs(script);
            return;
        }
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
            int size = pendingCallbacks.size();
            // At most ten are kept: an eleventh registration evicts the oldest, whose result then
            // matches nothing and is never delivered.
            if (size > 10) {
                pendingCallbacks.remove(0);
            }
        }
        // The id is quoted without escaping, and the script is evaluated as the second argument,
        // so it must be an expression.
        String call = "javaJs.onResult('" + callback.getCallbackId() + "'," + script + ")";
        webView.loadUrl("javascript:" + call);
    }

    public class JsResultHandler {
        @JavascriptInterface
        public void onResult(String token, final String result) {
            synchronized (pendingCallbacks) {
                // Matching is by id; only the first match is removed and run, and a token with no
                // match is ignored.
                for (int i = 0; i < pendingCallbacks.size(); i ++) {
                    final JsResultCallback callback = pendingCallbacks.get(i);
                    if (TextUtils.equals(token, callback.getCallbackId())) {
                        // Runs the callback on handler's thread 10 ms later instead of on the
                        // JavaScript thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        }, 10);
                        // Removing inside the loop is fine here because the loop breaks right
                        // after.
                        pendingCallbacks.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
