/*
 * Checks the notes list, note launching, batch edit, sharing and notebook sync against a stub note
 * server, mostly by driving activities under Robolectric. Seeding and checking go straight over
 * HTTP through post and serverList, keyed by the puid field. The first test changes puid when it
 * switches accounts. position finds a row by cid in any list view, and NoteEditJobTest reuses it.
 */
package com.elnoren.mobile.note.ui;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.note.sync.NoteBookSyncManager;
import com.elnoren.mobile.note.sync.NoteSyncManager;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
    private Application app;
    /**
     * Every stub request carries this as its puid. It is read after logIn, and the first test sets
     * it again after switching to teacher1.
     */
    private String puid;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        logIn("student1");
        puid = AccountManager.getInstance().getAccount().getPuid();
    }

    @Test
    public void theNotesTabListsWhatThePullBringsFromTheServerOpensANoteAndFollowsTheAccount() throws Exception {
        JsonObject book = new JsonObject();
        book.addProperty("cid", "nb1");
        book.addProperty("name", "课堂笔记");
        post("apis/note/saveNoteBook", "notebook", book.toString());
        JsonObject note = new JsonObject();
        note.addProperty("cid", "n1");
        note.addProperty("content", "第一条笔记\n正文");
        // The update time gives the pulled note a value for its list ordering; the test checks
        // only that the notebook row comes before the note row.
        note.addProperty("updateTime", 5);
        post("apis/note/uploadNote", "note", note.toString());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoteListFragment list = (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
        final ListView listView = list.getView().findViewById(R.id.listView);
        list.refresh();
        waitFor(() -> position(listView, "n1") >= 0);
        assertTrue(position(listView, "nb1") < position(listView, "n1"));
        int n1 = position(listView, "n1");
        // The note has no title of its own, so getNoteTitle must give the content's first line.
        assertEquals("第一条笔记", ((Note) listView.getAdapter().getItem(n1)).getNoteTitle(app));

        listView.performItemClick(null, n1, n1);
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("n1", show.getStringExtra("noteId"));

        // Another account lists only its own notes.
        AccountManager.getInstance().clearAllAccountState();
        // The listener does nothing; the login's effect is observed by waiting for the puid to
        // change.
        AccountManager.getInstance().login(main, "teacher1", "123456", new LoginListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        waitFor(() -> "2002".equals(AccountManager.getInstance().getAccount().getPuid()));
        puid = "2002";
        post("apis/note/uploadNote", "note", "{\"cid\":\"t1\",\"content\":\"老师的笔记\"}");
        list.refresh();
        waitFor(() -> position(listView, "t1") >= 0);
        // After refreshing under teacher1, rows pulled for student1 must be gone, not merely
        // joined by the teacher's note.
        assertTrue(position(listView, "nb1") < 0 && position(listView, "n1") < 0);
    }

    @Test
    public void writingANoteByTypeFetchesItsNotebookFirst() throws Exception {
        Activity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Creating a note with these arguments must first give the intent a notebook named 我的笔记,
        // and that notebook must already be saved locally when the intent is read.
        NoteLauncher.createNote(host, 0, null, null, false, true, true, true, false, null, false, 1);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(CreateNoteActivity.class.getName(), next[0].getComponent().getClassName());
        NoteBook book = next[0].getParcelableExtra("noteBook");
        assertEquals("我的笔记", book.getName());
        assertNotNull(NoteManager.getInstance(app).getNoteBook(book.getCid()));

        NoteLauncher.showNoteChooser(host, 2, 3, new ArrayList<Note>(), new ArrayList<NoteBook>());
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // Choosing tvSecond from the chooser popup starts the editor with isFromMenu set.
        menu.getContentView().findViewById(R.id.tvSecond).performClick();
        Intent create = shadowOf(host).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("isFromMenu", false));
    }

    @Test
    public void batchEditDeletesANoteHereAndOnTheServerAndSavesANewNotebookOrder() throws Exception {
        NoteManager books = NoteManager.getInstance(app);
        books.saveNoteBook(book("a", 2));
        books.saveNoteBook(book("b", 4));
        Note note = new Note();
        note.setCid("n2");
        note.setContent("要删除的笔记");
        // An edit status of 3 marks a note still to be uploaded; syncNow must push it and reset
        // the status to 0.
        note.setEditStatus(3);
        NoteDao.getInstance(app).saveNote(note);
        NoteSyncManager.getInstance(app).syncNow(true);
        assertTrue(serverHas("notes", "n2"));
        assertEquals(0, NoteDao.getInstance(app).getNote("n2").getEditStatus());

        Intent intent = new Intent(app, ContainerFragmentActivity.class);
        intent.putExtra(ContainerFragmentActivity.EXTRA_CLASS, NoteBatchEditFragment.class.getName());
        ContainerFragmentActivity page = Robolectric.buildActivity(ContainerFragmentActivity.class, intent).setup().get();
        final ListView listView = page.findViewById(R.id.listView);
        waitFor(() -> position(listView, "n2") >= 0);

        listView.performItemClick(null, position(listView, "n2"), 0);
        page.findViewById(R.id.tvDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the note on the server and locally. The page then returns
        // RESULT_OK so its caller can refresh.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !serverHas("notes", "n2"));
        waitFor(() -> NoteDao.getInstance(app).getNote("n2") == null);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        NoteBatchEditFragment fragment = (NoteBatchEditFragment) page.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> position(listView, "n2") < 0);
        // drop gets list positions less one. Moving b onto a's place must leave b's sort below
        // a's, locally at once and on the server once it has synced.
        fragment.drop(position(listView, "b") - 1, position(listView, "a") - 1);
        page.findViewById(R.id.btnRight).performClick();
        assertTrue(books.getNoteBook("b").getSort() < books.getNoteBook("a").getSort());
        // Exact equality of doubles is intended: the server must hold the very sort value stored
        // locally.
        waitFor(() -> serverSort("b") == books.getNoteBook("b").getSort());
    }

    @Test
    public void shareToAPersonHandsThePickBackAndTheNoteReachesThem() throws Exception {
        Note note = new Note();
        note.setCid("n3");
        note.setTitle("分享的笔记");
        note.setEditStatus(3);
        NoteDao.getInstance(app).saveNote(note);
        NoteSyncManager.getInstance(app).syncNow(false);
        Intent open = new Intent(app, ShowNoteActivity.class).putExtra("noteId", "n3");
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, open).setup().get();
        assertEquals("分享的笔记", ((TextView) show.findViewById(R.id.tvNoteTitle)).getText().toString());
        show.findViewById(R.id.btnRight).performClick();
        ShadowActivity.IntentForResult share = shadowOf(show).getNextStartedActivityForResult();
        ContainerFragmentActivity sharePage = Robolectric.buildActivity(ContainerFragmentActivity.class, share.intent).setup().get();

        sharePage.findViewById(R.id.rlPerson).performClick();
        ShadowActivity.IntentForResult person = shadowOf(sharePage).getNextStartedActivityForResult();
        assertEquals(NoteSharePersonFragment.class.getName(),
                person.intent.getStringExtra(ContainerFragmentActivity.EXTRA_CLASS));
        ContainerFragmentActivity personPage = Robolectric.buildActivity(ContainerFragmentActivity.class, person.intent).setup().get();
        final ListView persons = personPage.findViewById(R.id.listView);
        waitFor(() -> persons.getAdapter() != null);
        assertEquals("韩梅梅", persons.getAdapter().getItem(0));
        persons.setItemChecked(0, true);
        personPage.findViewById(R.id.btnRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(personPage).getResultCode());

        // Results are not routed between activities built separately, so each hop is delivered by
        // hand with callOnActivityResult.
        shadowOf(sharePage).callOnActivityResult(person.requestCode, Activity.RESULT_OK, shadowOf(personPage).getResultIntent());
        Intent picked = shadowOf(sharePage).getResultIntent();
        // The share page marks a pick made from persons with isFromGroup 3 and hands back the
        // picked contacts unchanged.
        assertEquals(3, picked.getIntExtra("isFromGroup", 0));
        ArrayList<ContactPersonInfo> chosen = picked.getParcelableArrayListExtra("selectedItems");
        assertEquals("2002", chosen.get(0).getPuid());

        shadowOf(show).callOnActivityResult(share.requestCode, Activity.RESULT_OK, picked);
        // The share reaches the server as an entry for n3 whose persons field holds the picked
        // puid 2002.
        waitFor(() -> serverList("getShares", null).toString().contains("{\"cid\":\"n3\",\"persons\":\"2002\""));
    }

    @Test
    public void aNotebookRenamedWhileItsSaveIsOnTheWayStaysToBeSynced() throws Exception {
        NoteManager books = NoteManager.getInstance(app);
        books.saveNoteBook(book("c", 3));
        StubServer server = StubServer.start();
        StubServer.Route[] original = new StubServer.Route[1];
        // route returns the handler it replaces. The lambda reads original[0] only when a request
        // arrives, so it can delegate to that handler after renaming the notebook mid-request.
        original[0] = server.route("/apis/note/saveNoteBook", request -> {
            NoteBook renamed = books.getNoteBook("c");
            renamed.setName("改名");
            books.saveNoteBook(renamed);
            return original[0].handle(request);
        });
        try {
            NoteBookSyncManager.getInstance(app).syncNow();
        } finally {
            // The original handler is restored even if sync throws, so later requests to this
            // route are not renamed.
            server.route("/apis/note/saveNoteBook", original[0]);
        }
        assertEquals("改名", books.getNoteBook("c").getName());
        // Because the rename landed while the save was in flight, the notebook must keep edit
        // status 3, so the new name still goes up.
        assertEquals(3, books.getNoteBook("c").getEditStatus());
    }

    private static NoteBook book(String cid, double sort) {
        NoteBook book = new NoteBook();
        book.setCid(cid);
        book.setName(cid);
        book.setSort(sort);
        // Status 3 makes each test notebook a pending upload, as with the notes above.
        book.setEditStatus(3);
        return book;
    }

    /** The row of the note or notebook with that cid, or -1. */
    static int position(ListView listView, String cid) {
        for (int i = 0; i < listView.getCount(); i++) {
            Object item = listView.getItemAtPosition(i);
            // Rows that are neither a Note nor a NoteBook, such as headers, yield no cid and never
            // match.
            String itemCid = item instanceof Note ? ((Note) item).getCid() : item instanceof NoteBook ? ((NoteBook) item).getCid() : null;
            if (cid.equals(itemCid)) {
                return i;
            }
        }
        return -1;
    }

    private boolean serverHas(String field, String cid) throws Exception {
        // The match includes the closing quote, so looking for n2 will not match a cid of n20.
        return serverList("getNotes", field).toString().contains("\"cid\":\"" + cid + "\"");
    }

    private double serverSort(String cid) throws Exception {
        for (JsonElement e : serverList("getNotes", "notebooks")) {
            if (e.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                return e.getAsJsonObject().get("sort").getAsDouble();
            }
        }
        // Returns -1 when the notebook is absent. The sorts used here are positive, so -1 never
        // equals a stored sort.
        return -1;
    }

    private void post(String path, String name, String value) throws Exception {
        HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://notes.example/" + path + "?puid=" + puid)
                .post(new FormBody.Builder().add(name, value).build()).build()).execute().close();
    }

    private JsonArray serverList(String path, String field) throws Exception {
        String body = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://notes.example/apis/note/" + path + "?puid=" + puid).build()).execute().body().string();
        JsonElement data = JsonParser.parseString(body).getAsJsonObject().get("data");
        // With field null, data is taken as the array itself, as for getShares; otherwise it is
        // taken as an object, and the named array is read from it.
        return field == null ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray(field);
    }
}
