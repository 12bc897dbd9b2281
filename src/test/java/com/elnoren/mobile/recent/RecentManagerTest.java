/*
 * Tests the recent-resources feature end to end: opening notes records visits, the recent list
 * shows them newest first, and a long press pins one. The pin must show in the list, in the stored
 * log and in RecentManager's own ordering, and must reach the server. setUp resets the database
 * singleton and logs in, then the test reads the stored logs through ResourceRecentDao by uid.
 * Server state is read back with a raw HTTP post.
 */
package com.elnoren.mobile.recent;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.dao.ResourceRecentDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.task.TaskCallbackAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Request;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecentManagerTest {
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Clears DatabaseManager's static instance through reflection, so the next use creates a
        // new one rather than reusing the previous test's.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        logIn("teacher1");
        // The uid keys every log lookup made by log.
        uid = AccountManager.getInstance().getAccount().getUid();
    }

    @Test
    public void openedNotesAreListedNewestFirstAPinnedOneBeforeAllAndTheServerHasThem() throws Exception {
        // Each note is saved before its viewer opens. The test then waits until the visit is
        // logged, so r2 is always recorded after r1.
        for (String cid : new String[]{"r1", "r2"}) {
            Note note = new Note();
            note.setCid(cid);
            note.setTitle("笔记" + cid);
            NoteDao.getInstance(app).saveNote(note);
            Robolectric.buildActivity(ShowNoteActivity.class, new Intent(app, ShowNoteActivity.class)
                    .putExtra("noteId", cid)).setup();
            waitFor(() -> log(cid) != null);
        }
        assertEquals(1, log("r1").getRecordCount());
        Intent page = new Intent(app, ContainerFragmentActivity.class)
                .putExtra(ContainerFragmentActivity.EXTRA_CLASS, RecentListFragment.class.getName());
        ContainerFragmentActivity recent = Robolectric.buildActivity(ContainerFragmentActivity.class, page).setup().get();
        final ListView list = recent.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);
        // r2 was opened last, so newest-first puts it at position 0.
        assertEquals("笔记r2", list.getItemAtPosition(0));

        // A long press pins; the list follows, and so does the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        waitFor(() -> "[置顶] 笔记r1".equals(list.getItemAtPosition(0)));
        assertEquals(1, topSign("r1"));
        assertEquals("r1,r2", listKeys());
        // Syncing to the server is asynchronous, so the test polls. The match is on raw text and
        // relies on key appearing directly before topsign.
        waitFor(() -> server().contains("\"key\":\"r1\",\"topsign\":1"));

        // Opened again, a pinned record keeps its place and counts the visit.
        Resource again = new Resource();
        // Uses the same category value that log queries, so this visit updates r1's existing
        // record instead of adding one.
        again.setCataid("100000021");
        again.setKey("r1");
        again.setContent("{\"cid\":\"r1\"}");
        RecentManager.getInstance().addResourceRecord(app, again);
        waitFor(() -> {
            ResourceLog log = log("r1");
            return log != null && log.getRecordCount() == 2;
        });
        ResourceLog r1 = log("r1");
        assertEquals(1, r1.getTopSign());
        // Pinning outranks recency: r1 stays first even though its revisit is not what made it
        // first.
        assertEquals("r1,r2", listKeys());

        String server = server();
        assertTrue(server, server.contains("\"key\":\"r1\"") && server.contains("\"key\":\"r2\""));
    }

    private String server() throws Exception {
        // Posts an empty body to the record query for the current puid and returns the raw
        // response text.
        return HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://apps.example/apis/recent/getRecord.jspx?puid=" + AccountManager.getInstance().getAccount().getPuid())
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute().body().string();
    }

    /** The stored record of the opened note, or null (also while it is being rewritten). */
    private ResourceLog log(String cid) {
        return ResourceRecentDao.getInstance(app).getLog(uid, "100000021", cid);
    }

    private int topSign(String cid) {
        ResourceLog log = log(cid);
        return log == null ? -1 : log.getTopSign();
    }

    private String listKeys() throws Exception {
        final String[] keys = new String[1];
        // Asks RecentManager for at most ten resources and joins their keys with commas, for
        // example r1,r2. The callback fills a one-element array that the wait below polls.
        RecentManager.getInstance().loadRecentResources(app, 10, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                StringBuilder text = new StringBuilder();
                for (Resource resource : (List<Resource>) result) {
                    text.append(text.length() == 0 ? "" : ",").append(resource.getKey());
                }
                keys[0] = text.toString();
            }
        });
        waitFor(() -> keys[0] != null);
        return keys[0];
    }
}
