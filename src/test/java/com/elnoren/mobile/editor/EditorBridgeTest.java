/*
 * Tests EditorWebBridge and EditingStatusManager on a plain WebView, without the editor fragment.
 * The test plays the page by calling the JavaScript interfaces the bridge registers: "editorApp"
 * for style reports and "javaJs" for script results. The bridge's outgoing scripts are read back
 * as the last loaded javascript: URL. The test object subscribes to the default EventBus to catch
 * EditingItemStatusEvent posts, and resets the shared manager in setUp so earlier style state does
 * not leak in.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.editor.bean.EditingItemStatus;
import com.elnoren.mobile.editor.event.EditingItemStatusEvent;
import com.elnoren.mobile.editor.footer.EditorWebBridge;
import com.elnoren.mobile.editor.footer.HtmlEditorBridge;
import com.elnoren.mobile.editor.manager.EditingStatusManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EditorBridgeTest {
    private WebView webView;
    private ShadowWebView page;
    private EditorWebBridge bridge;
    /**
     * Every status event posted while the test runs, in arrival order.
     */
    private final List<EditingItemStatusEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        page = shadowOf(webView);
        bridge = new EditorWebBridge(webView);
        // Registration works because of the @Subscribe method below; unregistering in tearDown
        // stops later tests' events from reaching a finished test object.
        EventBus.getDefault().register(this);
        EditingStatusManager.getInstance(activity).reset();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onStatus(EditingItemStatusEvent event) {
        events.add(event);
    }

    /** Answers the last script the bridge sent as the page would, through javaJs.onResult. */
    private void answer(String value) {
        Matcher m = Pattern.compile("javaJs\\.onResult\\('([^']+)'").matcher(page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl(), m.find());
        ((HtmlEditorBridge.JsResultHandler) page.getJavascriptInterface("javaJs")).onResult(m.group(1), value);
        // Runs main-looper work for 20 ms so the answer reaches the callback before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    @Test
    public void theStyleThePageReportsDecidesWhichStyleScriptsReachIt() {
        EditorWebBridge.PageInterface pageApp = (EditorWebBridge.PageInterface) page.getJavascriptInterface("editorApp");
        // Reports bold on, italic off, justify 1, text colour 2 and font size 1. The idle lets the
        // manager post exactly one event, tied to the WebView's context.
        pageApp.reportStyle("{\"bold\":true,\"italic\":false,\"justifyType\":1,\"textcolor\":2,\"fontsize\":1}");
        shadowOf(Looper.getMainLooper()).idle();

        EditingStatusManager manager = EditingStatusManager.getInstance(webView.getContext());
        assertEquals(1, events.size());
        assertTrue(events.get(0).getContext() == webView.getContext());
        // snapshot fixes the reported state as the base the apply calls compare with. A request
        // that changes nothing returns null, and a change returns its script: text colour 4 over
        // the reported 2 gives setTextColor('4'), 2 gives null, and justify 0 over the reported 1
        // gives setJustifyLeft().
        manager.snapshot();
        // Bold is already on at the cursor: turning it on sends nothing, turning it off toggles.
        assertNull(manager.applyBold(true));
        assertEquals("zss_editor.setBold()", manager.applyBold(false));
        assertEquals("zss_editor.setItalic()", manager.applyItalic(true));
        assertEquals("zss_editor.setBackgroundColor('1')", manager.applyHighlight(true));
        assertEquals("zss_editor.setTextColor('4')", manager.applyTextColor(4));
        assertNull(manager.applyTextColor(2));
        assertEquals("zss_editor.setFontSize('3')", manager.applyFontSize(3));
        assertEquals("zss_editor.setJustifyLeft()", manager.applyJustify(0));

        // executeJs loads the script with a "javascript:" prefix, which is what getLastLoadedUrl
        // then shows.
        bridge.executeJs(manager.applyUnderline(true));
        assertEquals("javascript:zss_editor.setUnderline()", page.getLastLoadedUrl());
    }

    @Test
    public void savingCollectsTheFivePartsThePageHandsBack() {
        // A holder array so the anonymous callback can hand the strings back to the test.
        final String[][] collected = new String[1][];
        bridge.getAllData(new JsResultCallback() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onResults(String... result) {
                collected[0] = result;
            }

            @Override
            public boolean isMultiResult() {
                return true;
            }
        });
        // getAllData wraps zss_editor.getAllData() in a script that reports back through
        // javaJs.onResult with a callback id, which answer reads.
        assertTrue(page.getLastLoadedUrl().contains("zss_editor.getAllData()"));
        answer("[\"标题\",\"<p>正文</p>\",\"正文\",\"{\\\"attachmentType\\\":26}\",\"正文\"]");
        assertArrayEquals(new String[]{"标题", "<p>正文</p>", "正文", "{\"attachmentType\":26}", "正文"}, collected[0]);
    }
}
