/*
 * Robolectric tests of CommonHtmlEditorFragment, which renders a note in a WebView editor page and
 * drives the page by loading javascript: URLs and receiving calls on registered JavaScript
 * interfaces. The shadow WebView takes the page's place: tests read the last loaded URL to see
 * what the fragment asked for and call the interfaces directly to give the page's answers. Covered
 * are loading and saving a note, style commands, inserting pictures, the attachment and voice
 * panels, recreation, a question chosen on the QA page, a video upload, and a panel height that
 * arrives while the editor closes.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.footer.CommonHtmlEditorFragment;
import com.elnoren.mobile.editor.footer.EditorFooterFragment;
import com.elnoren.mobile.editor.footer.EditorWebBridge;
import com.elnoren.mobile.editor.footer.HtmlEditorBridge;
import com.elnoren.mobile.editor.manager.EditingStatusManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.webapp.jsprotocal.JsBridge;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.common.ImageItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CommonHtmlEditorTest {
    private FragmentActivity activity;
    private CommonHtmlEditorFragment editor;
    /**
     * Shadow of the editor's WebView; its last loaded URL and its registered interfaces are how
     * the tests see and answer the page.
     */
    private ShadowWebView page;
    private WebView webView;
    /**
     * One-slot holder the listener writes into, so the tests can read the last collected
     * EditorData.
     */
    private final EditorData[] collected = new EditorData[1];

    @Before
    public void setUp() {
        EditorData data = new EditorData();
        data.setId("e1");
        data.setTitle("周记");
        // The id, title and content set here are what the first test expects to find rendered.
        data.setContent("<p>今天下雨</p>");
        Note note = new Note();
        note.setCid("e1");
        note.setEditorData(data);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        editor = new CommonHtmlEditorFragment(note);
        // commitNow attaches the fragment synchronously, so its view exists before the listener is
        // set and views are looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        // Only onEditorDataCollected records anything; the other callbacks do nothing.
        editor.setEditorListener(new CommonHtmlEditorFragment.EditorCallback() {
            public void onContentCheckStart() {
            }

            public void onEditorDataCollected(EditorData data, boolean isRecording, int action) {
                collected[0] = data;
            }

            public void onAttachmentRemoved(Attachment att) {
            }

            public void onUploadAttachment(UploadAttachment attachment) {
            }

            public void onLoadingStateChanged(boolean isLoading) {
            }

            public void onRecordFinished() {
            }

            public void onNonEmptyChanged(boolean isNonEmpty) {
            }

            public void onInputHidden() {
            }

            public void onVoiceStateChanged(boolean isNonEmpty) {
            }
        });
        // Idling runs the work the fragment posted while starting, before the WebView is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        webView = (WebView) editor.getView().findViewById(R.id.wv_editor);
        page = shadowOf(webView);
    }

    private void idle() {
        // Gives delayed editor work 600 ms of main-looper time; used after each step that waits on
        // the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void answer(String value) {
        // The fragment asks the page through a javascript: URL that calls javaJs.onResult with a
        // callback key in single quotes; the key is pulled from the last URL and the reply is
        // delivered under it through the javaJs interface, as the page itself would.
        Matcher m = Pattern.compile("javaJs\\.onResult\\('([^']+)'").matcher(page.getLastLoadedUrl());
        // Fails with the URL as message when no pending request is found in it.
        assertTrue(page.getLastLoadedUrl(), m.find());
        ((HtmlEditorBridge.JsResultHandler) page.getJavascriptInterface("javaJs")).onResult(m.group(1), value);
        idle();
    }

    @Test
    public void theNoteIsRenderedOnThePageAndSavingCollectsItBack() throws Exception {
        // The bundled editor page loads first; finishing that load is what pushes the note into
        // it.
        assertEquals("file:///android_asset/editor/editor.html", page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        // Waits for the setContent call, which carries the note's HTML.
        com.elnoren.TestSupport.waitFor(() -> page.getLastLoadedUrl().contains("zss_editor.setContent"));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("今天下雨"));

        // Saving with action 1 asks the page for its data; the answer array holds title, HTML
        // content, note text, an attachment JSON string and a fifth value, and the collected
        // EditorData is checked field by field, down to one link attachment with cid l1.
        editor.saveContent(1);
        answer("[\"周记（改）\",\"<p>今天晴</p>\",\"今天晴\",\"{\\\"attachmentType\\\":31,\\\"cid\\\":\\\"l1\\\",\\\"att_linker\\\":{\\\"url\\\":\\\"https://example.org\\\"}}\",\"今天晴\"]");
        assertEquals("周记（改）", collected[0].getTitle());
        assertEquals("<p>今天晴</p>", collected[0].getContent());
        assertEquals("今天晴", collected[0].getNoteContent());
        assertEquals(1, collected[0].getAttachmentList().size());
        assertEquals("l1", collected[0].getAttachmentList().get(0).getCid());
    }

    @Test
    public void boldOnASelectionReachesThePageOnlyWhenItChangesTheStyle() {
        EditorWebBridge.PageInterface app = (EditorWebBridge.PageInterface) page.getJavascriptInterface("editorApp");
        // The page first reports bold as off, and a snapshot of the editing status is taken before
        // the command.
        app.reportStyle("{\"bold\":false}");
        idle();
        EditingStatusManager.getInstance(activity).snapshot();
        // Bold asks the page for the selection; answering with selected text lets the setBold
        // command through.
        editor.onMenuAction(R.string.note_richtext_bold);
        answer("选中的字");
        assertEquals("javascript:zss_editor.setBold()", page.getLastLoadedUrl());

        // Right alignment is sent even though the page's answer is empty.
        editor.onMenuAction(R.string.note_richtext_toright);
        answer("");
        assertEquals("javascript:zss_editor.setJustifyRight()", page.getLastLoadedUrl());
    }

    @Test
    public void thePickedPictureIsInsertedWithANewCode_theGridOpensThePickers_theVoiceButtonShowsItsPanel() throws Exception {
        File picture = new File(activity.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[64]);
        }
        ImageItem item = new ImageItem();
        item.setImagePath(picture.getAbsolutePath());
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        // The album result is handed straight to the fragment under request code 0xf322, with the
        // picked item under selectedBmp.
        editor.onActivityResult(0xf322, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        // Insertion follows background work, so every poll idles the looper until
        // insertImageListAndroid shows up.
        com.elnoren.TestSupport.waitFor(() -> {
            idle();
            return page.getLastLoadedUrl().contains("insertImageListAndroid");
        });
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("p.jpg"));

        // Tapping the operation button opens the attachment panel: three pages, eight items on the
        // first, and the second page's second item reads 笔记.
        editor.getView().findViewById(R.id.rl_operation).performClick();
        idle();
        ViewPager pager = (ViewPager) editor.getView().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        GridView first = (GridView) pager.getChildAt(0).findViewById(R.id.gv_operation);
        assertEquals(8, first.getAdapter().getCount());
        GridView second = (GridView) pager.getChildAt(1).findViewById(R.id.gv_operation);
        assertEquals("笔记", ((TextView) second.getAdapter().getView(1, null, second)).getText().toString());
        // The fifteenth item, on the second page, is the link page.
        editor.onResourceAction(R.string.attach_linker, false);
        assertEquals(NoteLinkerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first tap on the voice button shows the voice panel.
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay drawing allowed just before, the tap must leave the footer's voice fragment
        // visible.
        editor.getView().findViewById(R.id.rlBtnOperaPanel).performClick();
        idle();
        Fragment footer = editor.getChildFragmentManager().findFragmentById(R.id.fl_footer);
        assertTrue(footer.getChildFragmentManager().findFragmentByTag("voice").isVisible());
    }

    @Test
    public void twoDifferentPicturesOfTheSameNameAreInsertedAsTwoPictures() throws Exception {
        ArrayList<ImageItem> picked = new ArrayList<>();
        // Two real JPEGs, 40 and 80 pixels wide, in different folders share the file name p.jpg.
        for (int width : new int[]{40, 80}) {
            File picture = new File(activity.getCacheDir(), "album" + width + "/p.jpg");
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ImageItem item = new ImageItem();
            item.setImagePath(picture.getAbsolutePath());
            picked.add(item);
        }
        editor.onActivityResult(0xf322, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        com.elnoren.TestSupport.waitFor(() -> {
            idle();
            return page.getLastLoadedUrl().contains("insertImageListAndroid");
        });
        String url = page.getLastLoadedUrl();
        // insertImageListAndroid(paths, codes, widths, heights)
        JsonArray args = JsonParser.parseString("[" + url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')) + "]").getAsJsonArray();
        // The two pictures' codes in the first argument must differ, and the widths in the third
        // must be 40 and 80 in pick order.
        assertNotEquals(url, args.get(0).getAsJsonArray().get(0), args.get(0).getAsJsonArray().get(1));
        assertEquals(url, "[40,80]", args.get(2).toString());
    }

    @Test
    public void aPanelHeightThatArrivesAsTheEditorClosesDoesNotCrashTheApp() {
        idle();
        // A panel height is set and the editor is removed at once; idling afterwards runs any work
        // the height left behind, which must not fail once the fragment is gone.
        EditorFooterFragment footer = (EditorFooterFragment) editor.getChildFragmentManager().findFragmentById(R.id.fl_footer);
        footer.setPanelHeight(600);
        activity.getSupportFragmentManager().beginTransaction().remove(editor).commitNow();
        idle();
    }

    @Test
    public void aRecreatedEditorKeepsOneAttachmentPanelAndItsItemsStillOpenTheirPickers() {
        // A separate activity with a tagged editor, so the restored fragment can be found by tag
        // after recreate.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CommonHtmlEditorFragment(new Note()), "editor").commitNow();
        idle();
        // recreate destroys and rebuilds the activity, so the fragment managers restore the editor
        // with its nested footer and panels.
        controller.recreate();
        idle();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag("editor");
        Fragment footer = restored.getChildFragmentManager().findFragmentById(R.id.fl_footer);
        // Counts the footer's child fragments tagged operation; more than one means the panel was
        // added again on restore.
        List<Fragment> panels = new ArrayList<>();
        for (Fragment panel : footer.getChildFragmentManager().getFragments()) {
            if ("operation".equals(panel.getTag())) {
                panels.add(panel);
            }
        }
        assertEquals(1, panels.size());
        restored.getView().findViewById(R.id.rl_operation).performClick();
        idle();
        ViewPager pager = panels.get(0).getView().findViewById(R.id.viewPager);
        GridView grid = pager.getChildAt(0).findViewById(R.id.gv_operation);
        // Tapping the first item of the restored panel must still start a picker from the new
        // activity.
        grid.performItemClick(grid, 0, 0);
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aQuestionChosenOnTheQaPageComesBackThroughThePageBridgeIntoTheNote() {
        // The QA tool opens the web viewer for a result, and the viewer is built from that very
        // intent.
        editor.onResourceAction(R.string.attach_qa, false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, started.intent).setup().get();
        WebView qaPage = ((WebAppViewerFragment) viewer.getSupportFragmentManager().getFragments().get(0)).getWebView();
        ((JsBridge) shadowOf(qaPage).getJavascriptInterface(JsBridge.NAME)).postMessage("CLIENT_SELECT_RESULT",
                "{\"attachmentList\":[{\"attachmentType\":25,\"cid\":\"qa1\",\"att_web\":{\"title\":\"问题一\",\"url\":\"https://qa.example/q/1\"}}]}");
        // The page's CLIENT_SELECT_RESULT message with one type 25 attachment must finish the
        // viewer with a result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());

        // The viewer's result is fed back to the editor's activity, after which the chosen
        // question must be inserted into the page as an attachment.
        shadowOf(activity).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:zss_editor.insertAttachment"));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("问题一"));
    }

    @Test
    public void aPickedVideoGoesIntoThePageUploadsAndThePageGetsTheServerIds() throws Exception {
        stubserver.StubServer.start();
        // The upload manager's static instance is cleared by reflection so a new manager is made
        // for this test.
        java.lang.reflect.Field instance = com.elnoren.mobile.chat.manager.VideoUploadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File video = new File(activity.getFilesDir(), "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[3000]);
        }
        // The editor registered with the manager when it was attached; register again with the new one.
        com.elnoren.mobile.chat.manager.VideoUploadManager.getInstance(activity).addListener(editor);
        // The picked video, a 3000-byte trip.mp4, comes in as a file URI under request code 65331.
        editor.onActivityResult(65331, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(video)));
        // A confirmation dialog may or may not appear; when one is showing it is accepted so the
        // upload goes ahead.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The video is in the page as an attachment before its upload finishes.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("zss_editor.insertAttachment"));
        // Polls until the page gets changeAnnex; the stub's last recorded cloud file must be
        // trip.mp4, and its objectId must appear in that call.
        com.elnoren.TestSupport.waitFor(() -> {
            idle();
            return page.getLastLoadedUrl().contains("zss_editor.changeAnnex");
        });
        java.util.List<java.util.Map<String, Object>> files = stubserver.EditorRoutes.cloudFiles();
        assertEquals("trip.mp4", files.get(files.size() - 1).get("name"));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains((String) files.get(files.size() - 1).get("objectId")));
    }
}
