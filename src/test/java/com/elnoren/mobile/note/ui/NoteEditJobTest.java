/*
 * Drives the note editing screen end to end under Robolectric against a stub note server. Each
 * test reaches CreateNoteActivity from an intent, the notes list, a shown note or the chooser. The
 * editor page never runs under Robolectric, so the test reaches the editor's callback or page
 * bridge by reflection and hands it results. The helpers chain: notesTab and showFromTheList walk
 * the UI to a note, and edit opens the editor from it. loadPage reads the body the app pushed into
 * the page, and done answers the page's data request. stored, server and NoteDao reads then check
 * where the result landed.
 */
package com.elnoren.mobile.note.ui;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.footer.CommonHtmlEditorFragment;
import com.elnoren.mobile.editor.footer.HtmlEditorBridge;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.reminder.ui.ReminderOpenActivity;
import com.elnoren.reminder.ui.ReminderReceiver;
import com.elnoren.reminder.util.ReminderManager;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

/**
 * The note screen, with the editor page's answers (which a WebView under Robolectric does not
 * run) handed to its callback as the editor hands them, or, for 完成 on a saved note, to the page
 * bridge as the page gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditJobTest {
    /**
     * The Robolectric application, set in setUp; every DAO, manager and system service here is
     * reached through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        logIn("student1");
        // The editor's content manager lives as long as the process: bind it to this test's application.
        Field instance = EditorContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field before each test keeps one test's editor content from reaching
        // the next; it relies on the manager reading this field to find its instance.
        instance.set(null, null);
    }

    @Test
    public void doneSavesTheNoteInItsNotebookAndItReachesTheServer() throws Exception {
        NoteBook book = new NoteBook();
        book.setCid("nb-edit");
        book.setName("随笔");
        NoteManager.getInstance(app).saveNoteBook(book);
        CreateNoteActivity screen = open(new Intent(app, CreateNoteActivity.class).putExtra("noteBook", book));

        editorCallback(screen).onEditorDataCollected(data("新写的笔记", "<p>正文</p>"), false, 1);

        // The test waits on both the server copy and the local row. An edit status of 0 is the
        // state every test here waits for once a note has gone up.
        waitFor(() -> server().contains("新写的笔记"));
        waitFor(() -> stored("新写的笔记") != null && stored("新写的笔记").getEditStatus() == 0);
        assertEquals("nb-edit", stored("新写的笔记").getNotebookCid());
        assertTrue(screen.isFinishing());

        // The places written to are the account's own: teacher1's folder popup does not list 随笔.
        logIn("teacher1");
        // putOnServer and server address the current account's puid, so the test waits until the
        // switch to teacher1 shows as puid 2002 before writing.
        waitFor(() -> "2002".equals(AccountManager.getInstance().getAccount().getPuid()));
        // Reusing the same object with a new cid saves a second notebook, also named 随笔, under the
        // teacher's account.
        book.setCid("nb-t");
        NoteManager.getInstance(app).saveNoteBook(book);
        putOnServer("{\"cid\":\"t-1\",\"content\":\"老师的笔记\"}");
        // edit needs a ShowNoteActivity reached through the pulled list, so t-1 is put on the
        // server first.
        TitleBarView titleBar = edit(showFromTheList("t-1")).findViewById(R.id.top);
        // The title's click listener may not be attached right after setup, so the click waits for
        // it.
        waitFor(titleBar.tvTitle::hasOnClickListeners);
        titleBar.tvTitle.performClick();
        // The teacher's popup is pinned at exactly two children; an entry carried over from
        // student1's save would raise the count.
        assertEquals(2, ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildCount());
    }

    @Test
    public void reopeningANoteEditsADraftCopyAndUndoLeavesTheNoteAsItWas() throws Exception {
        Note note = new Note();
        note.setCid("edit-me");
        note.setTitle("原来的标题");
        note.setContent("<p>原来的正文</p>");
        NoteDao.getInstance(app).saveNote(note);
        // Passing noteData opens an existing, saved note rather than a new one in a notebook.
        CreateNoteActivity screen = open(new Intent(app, CreateNoteActivity.class).putExtra("noteData", note));

        editorCallback(screen).onEditorDataCollected(data("改过的标题", "<p>改过的正文</p>"), false, 0);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // tvFirst is the leave popup's first choice, which the list test below shows reads 不保存;
        // taking it discards the edit.
        menu.getContentView().findViewById(R.id.tvFirst).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("原来的标题", NoteDao.getInstance(app).getNote("edit-me").getTitle());
        // The edit was held in a copy stored under draftPrefix plus the cid; discarding must
        // remove that copy and leave the original row untouched.
        assertNull(NoteDao.getInstance(app).getNote(NoteEditFragment.draftPrefix + "edit-me"));
    }

    @Test
    public void doneThatWaitsForARecordingFromTheMenuLeavesUndoToTheDraftCopy() throws Exception {
        Note note = new Note();
        note.setCid("menu-edit");
        note.setTitle("原来的标题");
        NoteDao.getInstance(app).saveNote(note);
        CreateNoteActivity screen = open(new Intent(app, CreateNoteActivity.class).putExtra("noteData", note)
                .putExtra("isFromMenu", true));

        // The first call passes true, which the test name ties to waiting for a recording, so it
        // must not commit the edit. The second call then opens the leave popup, whose first choice
        // must still restore the original.
        editorCallback(screen).onEditorDataCollected(data("改过的标题", "<p>改过的正文</p>"), true, 1);
        editorCallback(screen).onEditorDataCollected(data("改过的标题", "<p>改过的正文</p>"), false, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvFirst).performClick();

        assertEquals("原来的标题", NoteDao.getInstance(app).getNote("menu-edit").getTitle());
    }

    @Test
    public void writingFromTheListKeepsADraftAtBackAndResumesItNextTime() throws Exception {
        NoteListFragment list = notesTab();
        Activity main = list.getActivity();
        // On the notes tab, btnRight starts a new note, and next picks up the intent it starts.
        list.getView().findViewById(R.id.btnRight).performClick();
        CreateNoteActivity screen = open(next(main));
        editorCallback(screen).onEditorDataCollected(data("没写完", "<p>草稿</p>"), false, 0);
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("不保存", ((TextView) menu.findViewById(R.id.tvFirst)).getText().toString());
        assertEquals("保存草稿", ((TextView) menu.findViewById(R.id.tvSecond)).getText().toString());
        menu.findViewById(R.id.tvSecond).performClick();
        // Notes saved through 保存草稿 are the ones listed under status 5 here; exactly one must
        // appear.
        waitFor(() -> NoteDao.getInstance(app).getNotes(5, "").size() == 1);
        String draft = NoteDao.getInstance(app).getNotes(5, "").get(0).getCid();

        list.getView().findViewById(R.id.btnRight).performClick();
        CreateNoteActivity again = open(next(main));
        // Opening a new note again resumes that draft, which shows as its cid in the static
        // noteId.
        assertEquals(draft, NoteEditFragment.noteId);
        editorCallback(again).onEditorDataCollected(data("写完了", "<p>草稿</p>"), false, 1);
        // Finishing the resumed draft saves it under the draft's own cid, and afterwards the
        // status 5 list must be empty.
        waitFor(() -> NoteDao.getInstance(app).getNote(draft).getEditStatus() == 0);
        assertEquals("写完了", NoteDao.getInstance(app).getNote(draft).getTitle());
        assertTrue(NoteDao.getInstance(app).getNotes(5, "").isEmpty());
    }

    @Test
    public void theChoosersNoteWithoutAttachmentsIsHandedBack() throws Exception {
        NoteListFragment list = notesTab();
        list.getView().findViewById(R.id.btnAddNote).performClick();
        // tvSecond in the add-note popup is the entry that opens the editor for the chooser, whose
        // result goes back to the caller.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvSecond).performClick();
        CreateNoteActivity screen = open(shadowOf(list.getActivity()).getNextStartedActivity());

        editorCallback(screen).onEditorDataCollected(data("选来的笔记", "<p>正文</p>"), false, 1);
        waitFor(screen::isFinishing);
        // Nothing is written to a notebook here; the finished note returns to the caller as the
        // note parcelable in the result intent.
        Note returned = shadowOf(screen).getResultIntent().getParcelableExtra("note");
        assertEquals("选来的笔记", returned.getTitle());
    }

    @Test
    public void aSavedNoteIsEditedFromItsScreenAndItsReminderOpensItAtItsTime() throws Exception {
        NoteBook book = new NoteBook();
        book.setCid("nb-other");
        book.setName("随笔");
        NoteManager.getInstance(app).saveNoteBook(book);
        ShowNoteActivity show = showFromTheList("remind-1");
        LinearLayout body = show.findViewById(R.id.llBody);
        // The reminder is the first child of the shown body, and its text opens with 周五前交.
        assertTrue(((TextView) body.getChildAt(0)).getText().toString().startsWith("周五前交"));

        CreateNoteActivity screen = edit(show);
        // The title offers the folder popup (notebooks, groups, places written to) at once.
        final TitleBarView titleBar = screen.findViewById(R.id.top);
        waitFor(titleBar.tvTitle::hasOnClickListeners);
        titleBar.tvTitle.performClick();
        // getLatestPopupWindow returns the folder popup only because the title click opened it; it
        // must be showing at once, before any further idling.
        PopupWindow folders = shadowOf(app).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        folders.dismiss();

        // The reminder is the body's annex node; the edit keeps it.
        done(screen, "交实验报告", loadPage(screen).replace("周五前交", "周五前交，带封面"));
        waitFor(() -> {
            Note edited = NoteDao.getInstance(app).getNote("remind-1");
            return edited.getContent().contains("周五前交，带封面") && edited.getEditStatus() == 0;
        });
        assertTrue(screen.isFinishing());
        assertNull(NoteDao.getInstance(app).getNote(NoteEditFragment.draftPrefix + "remind-1"));
        // The annex node taken from the body is the note's single attachment, so the edit added
        // none and dropped none.
        assertEquals(1, NoteDao.getInstance(app).getNote("remind-1").getAttachment().size());

        // Edited again after a pull (the server's copy opens with its body): no second reminder,
        // and the server's copy holds the reminder's id.
        CreateNoteActivity again = edit(showFromTheList("remind-1"));
        done(again, "交实验报告", loadPage(again));
        waitFor(again::isFinishing);
        waitFor(() -> NoteDao.getInstance(app).getNote("remind-1").getEditStatus() == 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two edits of the same reminder note must leave exactly one scheduled alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The reminder id is read back from the alarm's pending intent. It must equal the one in
        // the server copy's att_remind entry, which means the pull and re-edit reused the reminder
        // rather than making a new one.
        long remindId = shadowOf(alarm.operation).getSavedIntent().getLongExtra(ReminderReceiver.EXTRA_ID, 0);
        assertTrue(server().contains("\"att_remind\":{\"remindId\":" + remindId + ","));

        long remindTime = ReminderManager.getRemind(app, remindId).getRemindTime();
        assertEquals(remindTime, alarm.getTriggerAtMs());
        // The receiver is driven by hand with the alarm's own intent. The notification it posts
        // carries the note's title, and tapping it opens the note by its cid.
        new ReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("交实验报告", shadowOf(notification).getContentTitle().toString());
        ReminderOpenActivity tapped = Robolectric.buildActivity(ReminderOpenActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("remind-1", shadowOf(tapped).getNextStartedActivity().getStringExtra("noteId"));
    }

    @Test
    public void aPulledNotesHttpPictureIsKeptAtItsLocalPath() throws Exception {
        byte[] picture = "fourteen bytes".getBytes(StandardCharsets.UTF_8);
        // The picture is uploaded to the stub image host first, so the note's body can point at a
        // URL that really serves those fourteen bytes.
        String answer = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://p.img.example/upload").post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.get("image/jpeg"), picture)).build())
                .build()).execute().body().string();
        String url = JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("urls").get(0).getAsString();
        JsonObject editorData = new JsonObject();
        editorData.addProperty("id", "pic-1");
        editorData.addProperty("content", "<p>看图</p><img src=\"" + url + "\">");
        JsonObject note = new JsonObject();
        note.addProperty("cid", "pic-1");
        // isRtf 1 together with editorId and an editorData object gives the server copy a
        // rich-text body whose content holds the img tag.
        note.addProperty("isRtf", 1);
        note.addProperty("editorId", "pic-1");
        note.add("editorData", editorData);
        putOnServer(note.toString());

        // The editor page loads: the editor resolves the body's pictures.
        WebView webView = edit(showFromTheList("pic-1")).findViewById(R.id.wv_editor);
        // Firing onPageFinished by hand stands in for the page load that starts the editor's
        // picture handling.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        waitFor(() -> {
            NoteImage image = NoteImageDao.getInstance(app).findByImageUrl(url);
            File local = image == null ? null : new File(image.getLocalPath());
            // The picture counts as kept only when its NoteImage row points at an existing file
            // whose bytes equal the uploaded bytes.
            return local != null && local.isFile() && Arrays.equals(picture, Files.readAllBytes(local.toPath()));
        });
    }

    /** Notes → pull down → the note. */
    private static ShowNoteActivity showFromTheList(String cid) throws Exception {
        NoteListFragment list = notesTab();
        final ListView listView = list.getView().findViewById(R.id.listView);
        // refresh pulls from the server, so the note appears only once the pull has filled the
        // list; position returns -1 until then.
        list.refresh();
        waitFor(() -> NoteJobsTest.position(listView, cid) >= 0);
        listView.performItemClick(null, NoteJobsTest.position(listView, cid), 0);
        return Robolectric.buildActivity(ShowNoteActivity.class, next(list.getActivity())).setup().get();
    }

    private CreateNoteActivity edit(ShowNoteActivity show) {
        show.findViewById(R.id.btnEdit).performClick();
        // The edit button starts the editor for a result, so its intent is read from the
        // for-result queue and not from getNextStartedActivity.
        return open(shadowOf(show).getNextStartedActivityForResult().intent);
    }

    /**
     * The editor page loads; the body the app hands it is read as the page's script reads it, a
     * single-quoted string.
     */
    private static String loadPage(CreateNoteActivity screen) throws Exception {
        WebView webView = screen.findViewById(R.id.wv_editor);
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        // The app pushes the body by loading a javascript URL that calls zss_editor.setContent.
        // The test waits until that URL has replaced the page address.
        waitFor(() -> page.getLastLoadedUrl().contains("zss_editor.setContent"));
        // The pattern takes the single-quoted argument while stepping over backslash escapes. For
        // setContent('a\'b'), group one is a\'b, and the replaceAll then yields a'b.
        Matcher m = Pattern.compile("setContent\\('((?:[^'\\\\]|\\\\.)*)'").matcher(page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl(), m.find());
        return m.group(1).replaceAll("\\\\(.)", "$1");
    }

    /**
     * Taps 完成 and answers the page's getAllData as the page does: the attachments are the names
     * of the body's annex nodes.
     */
    private static void done(CreateNoteActivity screen, String title, String body) {
        ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.wv_editor));
        ((TitleBarView) screen.findViewById(R.id.top)).btnRight.performClick();
        // Tapping 完成 makes the app load a call to javaJs.onResult with a callback key and
        // getAllData. The regex pulls out that key so the answer below reaches the right waiter.
        Matcher m = Pattern.compile("javaJs\\.onResult\\('([^']+)',JSON\\.stringify\\(zss_editor\\.getAllData").matcher(page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl(), m.find());
        List<String> annexes = new ArrayList<>();
        // Each node with class annex adds its name attribute. Two annexes named r1 and r2 give
        // r1,r2, and a body with none gives an empty string.
        for (Element annex : Jsoup.parseBodyFragment(body).select(".annex")) {
            annexes.add(annex.attr("name"));
        }
        String text = Jsoup.parseBodyFragment(body).text();
        ((HtmlEditorBridge.JsResultHandler) page.getJavascriptInterface("javaJs")).onResult(m.group(1),
                new Gson().toJson(new String[]{title, body, text, String.join(",", annexes), text}));
        // Idling the main looper for 20 ms lets the work the answer posts run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static NoteListFragment notesTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The notes tab fragment is found by the tag tab3 after clicking tab_notes and idling, so
        // the transaction has already been committed.
        return (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
    }

    private static Intent next(Activity host) throws Exception {
        final Intent[] next = new Intent[1];
        // A one-element array lets the polling lambda hand out the intent, since a lambda can only
        // capture effectively final locals.
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        return next[0];
    }

    private CreateNoteActivity open(Intent intent) {
        CreateNoteActivity screen = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        // Idling after setup runs the work posted during creation, including the editor fragment's
        // setup that editorCallback reads.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static CommonHtmlEditorFragment.EditorCallback editorCallback(CreateNoteActivity screen) throws Exception {
        // The callback sits two levels down: the noteEditor fragment holds editorFragment, whose
        // private listener field is the callback. Renaming either field breaks every test here.
        Object noteEditor = screen.getSupportFragmentManager().findFragmentByTag("noteEditor");
        Field editorField = NoteEditFragment.class.getDeclaredField("editorFragment");
        editorField.setAccessible(true);
        Object editor = editorField.get(noteEditor);
        Field listenerField = CommonHtmlEditorFragment.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        return (CommonHtmlEditorFragment.EditorCallback) listenerField.get(editor);
    }

    private static EditorData data(String title, String content) {
        EditorData data = new EditorData();
        // The id is the static currentEditorId, so the data is taken as belonging to the editor
        // open at the time.
        data.setId(CommonHtmlEditorFragment.currentEditorId);
        data.setTitle(title);
        data.setContent(content);
        // A null attachment list means these results carry no annexes, unlike the bodies that done
        // hands over.
        data.setAttachmentListStr(null);
        return data;
    }

    /**
     * Returns the first note with that title among the notes listed under status 0, then those
     * under status 3, or null. It is called repeatedly inside waitFor, so a note that moves
     * between the two lists is still found.
     */
    private Note stored(String title) {
        for (Note note : NoteDao.getInstance(app).getNotes(0, null)) {
            if (title.equals(note.getTitle())) {
                return note;
            }
        }
        for (Note note : NoteDao.getInstance(app).getNotes(3, null)) {
            if (title.equals(note.getTitle())) {
                return note;
            }
        }
        return null;
    }

    /** A note put on the note server for the account logged in, as another device of it would. */
    private static void putOnServer(String note) throws Exception {
        HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://notes.example/apis/note/uploadNote?puid=" + AccountManager.getInstance().getAccount().getPuid())
                .post(new FormBody.Builder().add("note", note).build()).build()).execute().close();
    }

    private String server() throws Exception {
        // Returns the raw JSON body of the current account's getNotes, which callers test by
        // substring.
        return HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://notes.example/apis/note/getNotes?puid=" + AccountManager.getInstance().getAccount().getPuid())
                .build()).execute().body().string();
    }
}
