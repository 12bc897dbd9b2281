/*
 * Each test drives the web viewer's JS bridge from end to end. It posts a protocol message through
 * WebPage and takes the intent of the activity the bridge started. It then builds that activity
 * under Robolectric, acts on its views, and checks what came back, either as a message to the page
 * or as a file. Tests that need server data call StubServer.start() first. The wrong-shaped
 * message test shows that malformed payloads start nothing and leave the viewer open.
 */
package com.elnoren.mobile.webapp;

import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.page.TaskEditorPage;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;

import org.json.JSONObject;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void chosenChaptersGoBackToThePage() throws Exception {
        StubServer.start();
        WebPage page = new WebPage();
        // Each entry in cataidList is an object with a cataid field. post also waits out the
        // protocol's first 100 ms, so the intent is queued before it is read.
        page.post("CLIENT_OUTPUT_CHAPTER", "{\"cataidList\":[{\"cataid\":100000002}]}");
        Intent intent = page.nextStartedActivity();
        ContainerFragmentActivity selector = Robolectric.buildActivity(ContainerFragmentActivity.class, intent).setup().get();
        final ListView list = selector.findViewById(R.id.lv_resources);
        // The adapter is set only once the chapters have loaded. Calling isEnabled before that
        // would hit a null adapter.
        waitFor(() -> list.getAdapter() != null);
        // the page's excluded chapter (the second) cannot be chosen; the fixed list's can
        assertFalse(list.getAdapter().isEnabled(1));
        assertTrue(list.getAdapter().isEnabled(2));
        // Position 1 is checked as well, to show that a disabled row never reaches the result:
        // knowledgeids below holds a single id.
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        selector.findViewById(R.id.btn_ok).performClick();

        // selectInfo is a JSON string nested inside the message data, so it is parsed a second
        // time.
        JSONObject selectInfo = new JSONObject(page.message("CLIENT_OUTPUT_CHAPTER").getString("selectInfo"));
        assertEquals("[\"100000017\"]", selectInfo.getString("knowledgeids"));
        assertEquals("zt1", selectInfo.getString("id"));
        assertEquals("专题一", selectInfo.getString("name"));
        assertEquals("第3章", selectInfo.getJSONArray("chapterList").getJSONObject(0).getString("name"));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void aMessageTheProtocolCannotReadIsIgnored() throws Exception {
        WebPage page = new WebPage();
        // Each payload has the wrong shape: a bare number where an object is expected, a string
        // where an array is expected, and truncated JSON. None of them may start an activity or
        // close the viewer.
        page.post("CLIENT_OUTPUT_CHAPTER", "{\"cataidList\":[100000002]}");
        page.post("CLIENT_OUTPUT_CHAPTER", "{\"cataidList\":\"100000002\"}");
        page.postNow("CLIENT_BAND", "{\"cmd\":");
        // Started intents queue until they are read, so one null here covers all three posts.
        assertNull(page.nextStartedActivity());
        assertFalse(page.activity.isFinishing());
    }

    @Test
    public void theTaskEditorOpensWithItsKeyAndSavesTheTask() throws Exception {
        StubServer.start();
        WebPage page = new WebPage();
        page.post("CLIENT_CLASS_GROUP_TASK", "{\"key\":\"task42\"}");
        Intent intent = page.nextStartedActivity();
        assertEquals(TaskEditorPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("task42", intent.getStringExtra("key"));
        // needLoad 0 opens the editor empty. The second launch below sets it to 1 to load the
        // saved text.
        assertEquals(0, intent.getIntExtra("needLoad", -1));

        TaskEditorPage editor = Robolectric.buildActivity(TaskEditorPage.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_content)).setText("预习第一章");
        editor.findViewById(R.id.btn_save).performClick();
        // Saving completes asynchronously and the editor finishes only after it, so polling
        // isFinishing marks the save as done.
        waitFor(editor::isFinishing);

        // opened again with needLoad 1, the saved text comes back
        intent.putExtra("needLoad", 1);
        // The same intent is reused, so the editor loads with the same key, task42.
        TaskEditorPage again = Robolectric.buildActivity(TaskEditorPage.class, intent).setup().get();
        final EditText content = again.findViewById(R.id.et_content);
        waitFor(() -> content.getText().toString().equals("预习第一章"));
    }

    @Test
    public void courseDownloadOpensTheSelectionOrTheOfflineList() throws Exception {
        StubServer.start();
        WebPage page = new WebPage();
        // type 0 leads to the lesson selection screen, and type 1 further down leads to the
        // offline list.
        page.post("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":7,\"type\":0}");
        Intent select = page.nextStartedActivity();
        assertEquals(RkSelectDownloadActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(7, select.getIntExtra("courseId", 0));
        // The message carries no share field, so the extra is expected to be an empty string
        // rather than null.
        assertEquals("", select.getStringExtra("share"));
        // the lessons come through the SDK's request engine; the chosen one downloads
        RkSelectDownloadActivity selection = Robolectric.buildActivity(RkSelectDownloadActivity.class, select).setup().get();
        final ListView lessons = selection.findViewById(R.id.lv_lessons);
        // until advances the main looper's clock as real time passes, so callbacks that were
        // posted with a delay also run.
        WebPage.until(() -> lessons.getAdapter() != null);
        assertEquals(3, lessons.getAdapter().getCount());
        lessons.setItemChecked(1, true);
        selection.findViewById(R.id.btn_download).performClick();
        // The path is the offline directory, then the course id (7), then the name of the lesson
        // at position 1, which is the second lesson.
        final File lesson = new File(RkSelectDownloadActivity.OFFLINE_DIR, "7/课程7-第2讲.mp4");
        // length() returns 0 while the file is missing or empty, so the loop ends only when all
        // 40000 bytes are written.
        WebPage.until(() -> lesson.length() == 40000);

        page.post("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"type\":1}");
        Intent offline = page.nextStartedActivity();
        assertEquals(RkOffLineDownloadActivity.class.getName(), offline.getComponent().getClassName());
        ListView downloaded = Robolectric.buildActivity(RkOffLineDownloadActivity.class, offline).setup().get()
                .findViewById(R.id.lv_lessons);
        // The offline list shows the file downloaded by the selection screen above, so the two
        // halves of the test must run in this order.
        assertEquals("课程7-第2讲.mp4", downloaded.getAdapter().getItem(0));

        page.post("UNKNOWN_PROTOCOL", "{}");
        assertNull(page.nextStartedActivity());
    }
}
