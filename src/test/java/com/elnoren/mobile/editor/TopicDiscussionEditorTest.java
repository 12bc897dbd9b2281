/*
 * Runs the topic discussion editor activity end to end. It toggles the footer tools panel, inserts
 * a link chosen in NoteLinkerActivity into the WebView page, and then sends a discussion whose
 * local photo must be uploaded first. No page script runs. The test reads the javascript: URLs the
 * activity loads, and it answers the content request by calling the registered javaJs bridge
 * itself. The stub server records both the uploaded image and the posted discussion, so the sent
 * HTML can be checked for the image host address in place of the local file.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.elnoren.TestSupport;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.footer.BottomPanelFragment;
import com.elnoren.mobile.editor.footer.HtmlEditorBridge;
import com.elnoren.mobile.editor.footer.TopicDiscussionEditorActivity;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopicDiscussionEditorTest {

    @Test
    public void theComposeBarTogglesItsToolsALinkGoesIntoThePageAndTheDiscussionIsSentWithItsPhotoUploaded() throws Exception {
        StubServer.start();
        TopicDiscussionEditorActivity activity = Robolectric.buildActivity(TopicDiscussionEditorActivity.class).setup().get();
        // The layout root's first child is the send button and its second the WebView; the test
        // depends on that child order.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(1);
        ShadowWebView page = shadowOf(webView);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_footer) instanceof BottomPanelFragment);
        // The compose bar's toggle opens its tools panel, and closes it again.
        View panel = activity.findViewById(R.id.fl_footer_panel);
        activity.findViewById(R.id.iv_operation).performClick();
        // The panel shows only after the main looper is advanced 60 ms, while closing it takes
        // effect without advancing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.iv_operation).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        activity.onOperationSelected(R.string.attach_linker);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteLinkerActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("linker_url", "https://example.org/a").putExtra("title", "参考"));
        // The picker result's URL and title are wrapped in an anchor passed to HH.insertHtml, with
        // the attribute quotes escaped inside the JavaScript string.
        assertEquals("javascript:HH.insertHtml('<a href=\\\"https://example.org/a\\\">参考</a>')", page.getLastLoadedUrl());

        // The manager keeps the application of the test that made it; this test has its own.
        Field instance = EditorContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The photo is a 512-byte file in the cache directory; that size is later matched against
        // what the image host received.
        File picture = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[512]);
        }
        int before = EditorRoutes.discussions().size();
        ((Button) root.getChildAt(0)).performClick();
        // Sending asks the page for its content with a callback id; the regex pulls that id out of
        // the loaded URL so the reply can be matched to the request.
        Matcher m = Pattern.compile("javaJs\\.onResult\\('([^']+)',HH\\.getContent\\(\\)\\)").matcher(page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl(), m.find());
        ((HtmlEditorBridge.JsResultHandler) page.getJavascriptInterface("javaJs")).onResult(m.group(1),
                "<p>我的看法</p><img src=\"file://" + picture.getAbsolutePath() + "\">");
        // The reply is handled through the main looper, so the looper is advanced before waiting
        // on the background send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TestSupport.waitFor(() -> EditorRoutes.discussions().size() > before);
        List<Map<String, String>> sent = EditorRoutes.discussions();
        // The photo went to the image host first; the discussion carries its address.
        Matcher img = Pattern.compile("<p>我的看法</p><img src=\"(http://p\\.img\\.example/img/[^\"]+)\">")
                .matcher(sent.get(sent.size() - 1).get("content"));
        assertTrue(sent.get(sent.size() - 1).get("content"), img.matches());
        // The stub records each uploaded image by address with its byte count, which must be the
        // 512 bytes written.
        assertEquals(Integer.valueOf(512), EditorRoutes.uploadedImages().get(img.group(1)));
        // The activity finishes itself once the discussion has been sent.
        TestSupport.waitFor(activity::isFinishing);
    }
}
