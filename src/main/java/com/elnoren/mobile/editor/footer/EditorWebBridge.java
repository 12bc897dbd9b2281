/*
 * Connects one WebView's editor page to the app in both directions. Outgoing calls build
 * zss_editor script strings and pass them to evaluateJs or callJs from HtmlEditorBridge. Incoming
 * calls reach the PageInterface registered as editorApp, which parses JSON arguments on the bridge
 * thread and posts the work to the handler. Style reports go to EditingStatusManager and EventBus
 * even when no listener is set, while the other page calls are dropped until setListener supplies
 * one.
 */
package com.elnoren.mobile.editor.footer;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.mobile.editor.JsResultCallback;
import com.elnoren.mobile.editor.bean.EditingItemStatus;
import com.elnoren.mobile.editor.event.EditingItemStatusEvent;
import com.elnoren.mobile.editor.manager.EditingStatusManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LiveStatus;
import com.fanzhou.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 编辑器页面（assets/editor/editor.html）的桥：应用调用页面的 zss_editor.*，页面经 "editorApp"
 * 接口回调应用，光标处的样式由 reportStyle 报告给 EditingStatusManager。
 */
public class EditorWebBridge extends HtmlEditorBridge {
    private static final String APP_INTERFACE_NAME = "editorApp";
    private final WebView webView;
    /**
     * May stay null; page calls that need it are then ignored, and getLiveStatus returns null.
     */
    private EditorJsInterface listener;

    public EditorWebBridge(WebView webView) {
        super(webView);
        this.webView = webView;
        // Registered once here, so the page finds the editorApp object for the whole life of the
        // bridge.
        webView.addJavascriptInterface(new PageInterface(), APP_INTERFACE_NAME);
    }

    public void setListener(EditorJsInterface listener) {
        this.listener = listener;
    }

    public void executeJs(String script) {
        evaluateJs(script);
    }

    /**
     * Builds zss_editor.function(args) with the arguments separated by commas: strings and null go
     * through JSONObject.quote so quotes and backslashes are escaped, and anything else goes
     * through String.valueOf. For example, openProgress with "c1", 2, 5, 0 evaluates
     * zss_editor.openProgress("c1",2,5,0).
     */
    private void call(String function, Object... args) {
        StringBuilder sb = new StringBuilder("zss_editor.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            Object arg = args[i];
            // Casting null to String is allowed, so a null argument still reaches quote instead of
            // String.valueOf.
            sb.append(arg instanceof String || arg == null ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        evaluateJs(sb.append(')').toString());
    }

    /**
     * 取页面的全部数据：标题、正文、摘要、附件 json（逗号连接）、纯文本，交给 callback.onResults。
     */
    public void getAllData(final JsResultCallback callback) {
        // JSON.stringify makes the page hand back a single string, which this method then splits
        // into fields.
        callJs("JSON.stringify(zss_editor.getAllData())", new JsResultCallback() {
            @Override
            public void onResult(String result) {
                // There are always five slots: if the page returns fewer entries, the rest stay
                // null, and entries past the fifth are ignored.
                String[] values = new String[5];
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < values.length && i < array.length(); i++) {
                        // A JSON null in the page's array becomes an empty string, so only missing
                        // entries are null.
                        values[i] = array.isNull(i) ? "" : array.getString(i);
                    }
                } catch (JSONException | NullPointerException e) {
                    callback.onResult(result);
                    return;
                }
                callback.onResults(values);
            }
        });
    }

    public void contrastAllData(JsResultCallback callback) {
        // String() turns whatever the page returns into text before it reaches the callback.
        callJs("String(zss_editor.contrastAllData())", callback);
    }

    public void restoreRangeText(JsResultCallback callback) {
        callJs("zss_editor.restoreRangeText()", callback);
    }

    public void scrollToCursor() {
        call("scrollToCursor");
    }

    public void setTitle(String title) {
        call("setTitle", title);
    }

    /** The body comes as renderEditorData prepared it, for a single-quoted script string. */
    public void setContent(String content, String imagesJson) {
        // Only imagesJson goes through JSONObject.quote; content is inserted exactly as given.
        evaluateJs("zss_editor.setContent('" + content + "'," + JSONObject.quote(imagesJson) + ")");
    }

    /**
     * The page node gets the attachment's cid (getCid fixes it on the attachment), which later
     * upload results use to find the node.
     */
    public void insertAttachment(Attachment attachment) {
        // This has to run before toJson, so that the serialized attachment already carries the
        // cid.
        attachment.getCid();
        call("insertAttachment", GsonProvider.getGson().toJson(attachment));
    }

    public void insertImageListAndroid(String paths, String codes, String widths, String heights, final int delay) {
        // The arguments are joined raw, so each must already be a JavaScript literal such as a
        // JSON array string; unlike call, nothing here is quoted.
        final String script = "zss_editor.insertImageListAndroid(" + paths + "," + codes + "," + widths + "," + heights + ")";
        // The script is built now but evaluated delay milliseconds later on the handler; a delay
        // of 0 still defers it past the current message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                evaluateJs(script);
            }
        }, delay);
    }

    public void removeImage(int position) {
        // The position is a number, so call writes it unquoted: removeImage(3) runs
        // zss_editor.removeImage(3).
        call("removeImage", position);
    }

    public void updateImage(String src, String code, int position) {
        call("updateImage", src, code, position);
    }

    public void updateImageObjectId(String imgUrl, String code) {
        call("updateImageObjectId", imgUrl, code);
    }

    public void changeAnnex(String attachmentJson, String cid) {
        // attachmentJson is quoted as a string, so the page receives JSON text rather than an
        // object.
        call("changeAnnex", attachmentJson, cid);
    }

    public void changeAnnexImg(String attachmentJson, String cid) {
        call("changeAnnexImg", attachmentJson, cid);
    }

    public void openProgress(String cid, int current, int total, int flag) {
        call("openProgress", cid, current, total, flag);
    }

    public void updateLiveStatus(String cid, String liveStatusJson) {
        call("updateLiveStatus", cid, liveStatusJson);
    }

    public void updateVoiceTitle(String title, String cid) {
        call("updateVoiceTitle", title, cid);
    }

    private void post(Runnable runnable) {
        // The listener is checked when the page call arrives; a listener set later never receives
        // calls that came before it.
        if (listener != null) {
            handler.post(runnable);
        }
    }

    /**
     * 页面可调用的方法；在 WebView 的线程上到来，转到主线程交给 listener。
     */
    public class PageInterface {
        @JavascriptInterface
        public void reportStyle(String json) {
            // Parsing happens on the bridge thread, and handler.post is used directly instead of
            // post, so style tracking works even without a listener.
            final EditingItemStatus status = GsonProvider.getGson().fromJson(json, EditingItemStatus.class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The manager is updated before the event goes out, and both get the same
                    // status object.
                    EditingStatusManager.getInstance(webView.getContext()).setOriginalStatus(status);
                    EventBus.getDefault().post(new EditingItemStatusEvent(webView.getContext(), status));
                }
            });
        }

        @JavascriptInterface
        public void checkContent() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.checkContent();
                }
            });
        }

        @JavascriptInterface
        public void setPanelHeight(final int height) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.setPanelHeight(height);
                }
            });
        }

        @JavascriptInterface
        public void finishEditing() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.finishEditing();
                }
            });
        }

        @JavascriptInterface
        public void showImages(String urlsJson, final int index) {
            // The array is parsed before posting, so malformed JSON throws here on the bridge
            // thread and nothing is posted.
            final List<String> urls = GsonProvider.getGson().fromJson(urlsJson, new TypeToken<List<String>>() {}.getType());
            post(new Runnable() {
                @Override
                public void run() {
                    listener.showImages(urls, index);
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.showToast(message);
                }
            });
        }

        @JavascriptInterface
        public void setLoading(final boolean visible) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.setLoading(visible);
                }
            });
        }

        @JavascriptInterface
        public void setEditable(final boolean enable) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.setEditable(enable);
                }
            });
        }

        @JavascriptInterface
        public void removeAttachment(String attachmentJson) {
            // Parsed on the bridge thread even when no listener will receive the result.
            final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.removeAttachment(attachment);
                }
            });
        }

        @JavascriptInterface
        public void setAttachmentUrl(String attachmentJson, final String text) {
            final Attachment attachment = Attachment.getAttachmentFromJson(attachmentJson);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.setAttachmentUrl(attachment, text);
                }
            });
        }

        @JavascriptInterface
        public void openAttachmentPicker() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.openAttachmentPicker();
                }
            });
        }

        @JavascriptInterface
        public String getLiveStatus(String attachmentJson) {
            // Answers synchronously because the page reads the return value, so the listener is
            // called on the bridge thread.
            if (listener == null) {
                return null;
            }
            LiveStatus status = listener.getLiveStatus(Attachment.getAttachmentFromJson(attachmentJson));
            // If there is no status, null goes back to the page; otherwise the page gets the
            // status as JSON text.
            return status == null ? null : GsonProvider.getGson().toJson(status);
        }

        @JavascriptInterface
        public void refreshContent() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.refreshContent();
                }
            });
        }

        @JavascriptInterface
        public void showMessage(final String title, final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.showMessage(title, message);
                }
            });
        }
    }
}
