/*
 * Robolectric tests for the notice folder batch-editing screen, run against a stub server. Before
 * each test, setUp logs in as student1 and opens the notice list. It then picks the "编辑" entry
 * from the title bar's popup menu and builds the batch activity from the intent that main started.
 * The tests drag folders, delete a notice, or make the sort request fail, then check the title
 * bar, the confirm dialogs and whether the activity finishes. inboxOnServer fetches the notice
 * list over HTTP, so server state is checked apart from the UI.
 */
package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeTestSupport.findText;
import static com.elnoren.mobile.notify.NoticeTestSupport.items;
import static com.elnoren.mobile.notify.NoticeTestSupport.layout;
import static com.elnoren.mobile.notify.NoticeTestSupport.loginAs;
import static com.elnoren.mobile.notify.NoticeTestSupport.openNotices;
import static com.elnoren.mobile.notify.NoticeTestSupport.nextStarted;
import static com.elnoren.mobile.notify.NoticeTestSupport.pause;
import static com.elnoren.mobile.notify.NoticeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingActivity;
import com.fanzhou.loader.HttpLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeBatchEditTest {
    private MainTabActivity main;
    private NoticeFolderBatchEditingActivity batch;
    private DragSortListView list;
    private Intent batchIntent;

    @Before
    public void setUp() throws Exception {
        loginAs("student1");
        main = openNotices();
        pause();
        ((TitleBarView) main.findViewById(R.id.viewTitleBar)).btnRight2.performClick();
        // The menu is whichever popup the app showed last, so this relies on the click just before
        // it having opened one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        findText(menu.getContentView(), "编辑").performClick();
        // The intent is kept so it can later be matched when the batch result is handed back to
        // main.
        batchIntent = nextStarted(main, NoticeFolderBatchEditingActivity.class);
        batch = Robolectric.buildActivity(NoticeFolderBatchEditingActivity.class, batchIntent).setup().get();
        layout(batch);
        list = batch.findViewById(R.id.listView);
    }

    @Test
    public void aFolderOrderTheServerDidNotSaveIsStillAskedForOnLeaving() throws Exception {
        StubServer server = StubServer.start();
        AtomicInteger calls = new AtomicInteger();
        // The first sort request gets an HTTP 500 with an HTML body, and every later one gets JSON
        // with result 0 and errorMsg "排序失败". route returns the previous handler, which the finally
        // block puts back.
        StubServer.Route original = server.route("/apis/folder/sort", request -> calls.incrementAndGet() == 1
                ? new StubServer.Response(500, "text/html", "<html><body>Internal Server Error</body></html>")
                : new StubServer.Response(200, "application/json", "{\"result\":0,\"errorMsg\":\"排序失败\"}"));
        TitleBarView titleBar = batch.findViewById(R.id.viewTitleBar);
        try {
            list.drop(0, 1);
            // The click is sent twice because only calls after the first reach the JSON failure
            // whose errorMsg the toast should show.
            titleBar.btnRight.performClick();
            titleBar.btnRight.performClick();
            waitUntil(() -> "排序失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.route("/apis/folder/sort", original);
        }
        // After both failures the order counts as unsaved, so the save button stays shown and
        // leaving is held back instead of finishing.
        assertEquals(View.VISIBLE, titleBar.btnRight.getVisibility());
        titleBar.btnLeft.performClick();
        assertFalse(batch.isFinishing());
    }

    private JsonObject inboxOnServer() throws Exception {
        // The "data" object of the raw notice-list response is returned, independent of anything
        // the UI cached.
        String answer = HttpLoader.get(NoteUrls.getNoticeListUrl(main, null, "2", null, 0, 0, 0, null));
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data");
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the most recent dialog is clicked, then the main looper is idled
        // so the work it posted runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedNoticesAreDeletedOnTheServerAndTheInboxReloads() throws Exception {
        final int before = items(list).size();
        final NoticeInfo notice = (NoticeInfo) items(list).get(5);
        // The click position is shifted by the header count so that it lands on items index 5.
        list.performItemClick(list, list.getHeaderViewsCount() + 5, 0);
        pause();
        batch.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(list).size() == before - 1;
            }
        });
        assertFalse(items(list).contains(notice));
        // The trailing comma keeps a match exact, so id 12 is not found inside "\"id\":123,".
        assertFalse(inboxOnServer().toString().contains("\"id\":" + notice.getId() + ","));

        ((TitleBarView) batch.findViewById(R.id.viewTitleBar)).btnLeft.performClick();
        assertTrue(batch.isFinishing());
        // The finished screen's result code is delivered to main as the answer to batchIntent.
        shadowOf(main).receiveResult(batchIntent, shadowOf(batch).getResultCode(), null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Layout runs again on each poll so the reloaded inbox list is measured before its
                // items are read.
                layout(main);
                ListView inbox = main.findViewById(R.id.listView);
                // The non-empty check stops an empty list that is still reloading from passing.
                return !items(inbox).isEmpty() && !items(inbox).contains(notice);
            }
        });
    }

    @Test
    public void aDraggedFolderOrderIsAskedForOnLeavingAndSaved() throws Exception {
        assertEquals("课程通知", ((Folders) items(list).get(0)).getFolderName());
        TitleBarView titleBar = batch.findViewById(R.id.viewTitleBar);
        // The save button stays hidden until the folder order changes.
        assertEquals(View.GONE, titleBar.btnRight.getVisibility());
        // Moving item 0 to position 1 swaps the first two folders, so "班级事务" becomes first.
        list.drop(0, 1);
        assertEquals("班级事务", ((Folders) items(list).get(0)).getFolderName());
        assertEquals(View.VISIBLE, titleBar.btnRight.getVisibility());

        titleBar.btnLeft.performClick();
        assertFalse(batch.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Leaving with an unsaved order must ask with the pcenter_folder_save text.
        assertEquals(batch.getString(R.string.pcenter_folder_save), shadowOf(ask).getMessage().toString());
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return batch.isFinishing();
            }
        });
        // The server's first folder must match the dragged order, which shows the confirmed save
        // reached it.
        assertEquals("班级事务", inboxOnServer().getAsJsonArray("folders").get(0).getAsJsonObject()
                .get("folderName").getAsString());
    }
}
