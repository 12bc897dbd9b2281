package com.elnoren.mobile.note.ui;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.footer.CommonHtmlEditorFragment;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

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
        data.setTitle(title);
        data.setContent(content);
        data.setAttachmentList(new ArrayList<Attachment>());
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
