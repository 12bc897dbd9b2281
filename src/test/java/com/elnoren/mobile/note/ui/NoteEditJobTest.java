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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.footer.CommonHtmlEditorFragment;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.reminder.ui.ReminderOpenActivity;
import com.elnoren.reminder.ui.ReminderReceiver;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import okhttp3.Request;
import stubserver.StubServer;

/**
 * The note screen, with the editor page's answers (which a WebView under Robolectric does not
 * run) handed to its callback as the editor hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        logIn("student1");
    }

    @Test
    public void doneSavesTheNoteInItsNotebookAndItReachesTheServer() throws Exception {
        NoteBook book = new NoteBook();
        book.setCid("nb-edit");
        book.setName("随笔");
        NoteManager.getInstance(app).saveNoteBook(book);
        CreateNoteActivity screen = open(new Intent(app, CreateNoteActivity.class).putExtra("noteBook", book));

        editorCallback(screen).onEditorDataCollected(data("新写的笔记", "<p>正文</p>"), false, 1);

        waitFor(() -> server().contains("新写的笔记"));
        waitFor(() -> stored("新写的笔记") != null && stored("新写的笔记").getEditStatus() == 0);
        assertEquals("nb-edit", stored("新写的笔记").getNotebookCid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reopeningANoteEditsADraftCopyAndUndoLeavesTheNoteAsItWas() throws Exception {
        Note note = new Note();
        note.setCid("edit-me");
        note.setTitle("原来的标题");
        note.setContent("<p>原来的正文</p>");
        NoteDao.getInstance(app).saveNote(note);
        CreateNoteActivity screen = open(new Intent(app, CreateNoteActivity.class).putExtra("noteData", note));

        editorCallback(screen).onEditorDataCollected(data("改过的标题", "<p>改过的正文</p>"), false, 0);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tvFirst).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("原来的标题", NoteDao.getInstance(app).getNote("edit-me").getTitle());
        assertNull(NoteDao.getInstance(app).getNote(NoteEditFragment.draftPrefix + "edit-me"));
    }

    @Test
    public void writingFromTheListKeepsADraftAtBackAndResumesItNextTime() throws Exception {
        NoteListFragment list = notesTab();
        Activity main = list.getActivity();
        list.getView().findViewById(R.id.btnRight).performClick();
        CreateNoteActivity screen = open(next(main));
        editorCallback(screen).onEditorDataCollected(data("没写完", "<p>草稿</p>"), false, 0);
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("不保存", ((TextView) menu.findViewById(R.id.tvFirst)).getText().toString());
        assertEquals("保存草稿", ((TextView) menu.findViewById(R.id.tvSecond)).getText().toString());
        menu.findViewById(R.id.tvSecond).performClick();
        waitFor(() -> NoteDao.getInstance(app).getNotes(5, "").size() == 1);
        String draft = NoteDao.getInstance(app).getNotes(5, "").get(0).getCid();

        list.getView().findViewById(R.id.btnRight).performClick();
        CreateNoteActivity again = open(next(main));
        assertEquals(draft, NoteEditFragment.noteId);
        editorCallback(again).onEditorDataCollected(data("写完了", "<p>草稿</p>"), false, 1);
        waitFor(() -> NoteDao.getInstance(app).getNote(draft).getEditStatus() == 0);
        assertEquals("写完了", NoteDao.getInstance(app).getNote(draft).getTitle());
        assertTrue(NoteDao.getInstance(app).getNotes(5, "").isEmpty());
    }

    @Test
    public void theChoosersNoteWithoutAttachmentsIsHandedBack() throws Exception {
        NoteListFragment list = notesTab();
        list.getView().findViewById(R.id.btnAddNote).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvSecond).performClick();
        CreateNoteActivity screen = open(shadowOf(list.getActivity()).getNextStartedActivity());

        editorCallback(screen).onEditorDataCollected(data("选来的笔记", "<p>正文</p>"), false, 1);
        waitFor(screen::isFinishing);
        Note returned = shadowOf(screen).getResultIntent().getParcelableExtra("note");
        assertEquals("选来的笔记", returned.getTitle());
    }

    @Test
    public void aSavedNoteIsEditedFromItsScreenAndItsReminderOpensItAtItsTime() throws Exception {
        NoteBook book = new NoteBook();
        book.setCid("nb-other");
        book.setName("随笔");
        NoteManager.getInstance(app).saveNoteBook(book);
        NoteListFragment list = notesTab();
        final ListView listView = list.getView().findViewById(R.id.listView);
        list.refresh();
        waitFor(() -> NoteJobsTest.position(listView, "remind-1") >= 0);
        listView.performItemClick(null, NoteJobsTest.position(listView, "remind-1"), 0);
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, next(list.getActivity())).setup().get();
        LinearLayout body = show.findViewById(R.id.llBody);
        assertEquals("周五前交", ((TextView) body.getChildAt(0)).getText().toString().trim());

        show.findViewById(R.id.btnEdit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(show).getNextStartedActivityForResult();
        CreateNoteActivity screen = open(edit.intent);
        // The title offers the folder popup (notebooks, groups, places written to) at once.
        final TitleBarView titleBar = screen.findViewById(R.id.top);
        waitFor(titleBar.tvTitle::hasOnClickListeners);
        titleBar.tvTitle.performClick();
        PopupWindow folders = shadowOf(app).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        folders.dismiss();

        EditorData page = data("交实验报告", "<p>周五前交，带封面</p>");
        page.setAttachmentList(NoteDao.getInstance(app).getNote("remind-1").getAttachment());
        long remindTime = page.getAttachmentList().get(0).getAtt_remind().getRemindBean().getRemindTime();
        editorCallback(screen).onEditorDataCollected(page, false, 1);
        waitFor(() -> {
            Note edited = NoteDao.getInstance(app).getNote("remind-1");
            return "<p>周五前交，带封面</p>".equals(edited.getContent()) && edited.getEditStatus() == 0;
        });
        assertTrue(screen.isFinishing());
        assertNull(NoteDao.getInstance(app).getNote(NoteEditFragment.draftPrefix + "remind-1"));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(remindTime, alarm.getTriggerAtMs());
        new ReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("交实验报告", shadowOf(notification).getContentTitle().toString());
        ReminderOpenActivity tapped = Robolectric.buildActivity(ReminderOpenActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("remind-1", shadowOf(tapped).getNextStartedActivity().getStringExtra("noteId"));
    }

    private static NoteListFragment notesTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
    }

    private static Intent next(Activity host) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        return next[0];
    }

    private CreateNoteActivity open(Intent intent) {
        CreateNoteActivity screen = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static CommonHtmlEditorFragment.EditorCallback editorCallback(CreateNoteActivity screen) throws Exception {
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
        data.setId(CommonHtmlEditorFragment.currentEditorId);
        data.setTitle(title);
        data.setContent(content);
        data.setAttachmentListStr(null);
        return data;
    }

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

    private String server() throws Exception {
        return HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://notes.example/apis/note/getNotes?puid=" + AccountManager.getInstance().getAccount().getPuid())
                .build()).execute().body().string();
    }
}
