/*
 * Exercises the notices tab list against the stub server: paging, the cache fallback after a
 * failed request, the title filter, the swipe actions for pin, delete, move and recall, opening
 * notices and approvals, and search. items(list) returns data rows only, so a click position or
 * built row adds getHeaderViewsCount to the data index. The fixed indices rely on the stub inbox
 * order: folders first, then pinned notices, then pages of 20. The server side is checked by
 * re-reading the list or detail endpoints and matching "\"id\":<id>," with its trailing comma.
 */
package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeTestSupport.items;
import static com.elnoren.mobile.notify.NoticeTestSupport.layout;
import static com.elnoren.mobile.notify.NoticeTestSupport.loginAs;
import static com.elnoren.mobile.notify.NoticeTestSupport.openNotices;
import static com.elnoren.mobile.notify.NoticeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.notify.NoticeTestSupport.findText;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.holder.CreateNoticeFolderEvent;
import com.elnoren.mobile.notify.ui.ApprovalBodyActivity;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.notify.ui.NoticeSearchActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.loader.HttpLoader;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeInboxTest {
    private MainTabActivity main;
    /**
     * Most tests use this list; a test that logs in again or reopens the tab replaces it.
     */
    private SwipeListView list;

    @Before
    public void setUp() throws Exception {
        loginAs("student1");
        main = openNotices();
        list = (SwipeListView) main.findViewById(R.id.listView);
    }

    @Test
    public void theNoticesTabPagesTheInboxFromTheServer() throws Exception {
        List<Object> page1 = items(list);
        // Two folders, the pinned notice, then a page of 20.
        assertTrue(page1.get(0) instanceof Folders);
        assertEquals("课程通知", ((Folders) page1.get(0)).getFolderName());
        assertEquals(2 + 1 + 20, page1.size());
        assertEquals(1, ((NoticeInfo) page1.get(2)).getTop());
        // The loading footer's parent is the clickable row that asks for the next page; the wait
        // ends once more than the 23 page-one items are shown.
        final View footer = list.findViewById(R.id.tv_loading);
        ((View) footer.getParent()).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(list).size() > 23;
            }
        });
        // 28 received notices: 2 in a folder, 1 pinned, 20 on page 1, the other 5 on page 2.
        assertEquals(2 + 1 + 25, items(list).size());
    }

    /**
     * The notices fragment is found by its tab tag "tab1", the same tag CreateNoticeTest uses.
     */
    private NoticeListFragment fragment() {
        return (NoticeListFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
    }

    /**
     * Each round lays out the tab first, so the loading view's visibility is current when it is
     * read.
     */
    private void waitForLoad() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(main);
                return main.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void aFailedRequestRebuildsThePageFromTheLocalCacheWithoutASentRowForNoneSent() throws Exception {
        // The stub server address is taken from this system property and put back in the finally
        // block, so later tests reach the server again.
        String server = System.getProperty(StubServer.PROPERTY);
        Field client = HttpLoader.class.getDeclaredField("client");
        client.setAccessible(true);
        try {
            // While the property points at an address the stub server does not serve, the tab's
            // requests fail.
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:1");
            // Clearing the static client field makes HttpLoader stop reusing the one it already
            // holds; it is cleared again after the restore for the same reason.
            client.set(null, null);
            main = openNotices();
            list = (SwipeListView) main.findViewById(R.id.listView);
        } finally {
            System.setProperty(StubServer.PROPERTY, server);
            client.set(null, null);
        }
        List<Object> cached = items(list);
        assertEquals("课程通知", ((Folders) cached.get(0)).getFolderName());
        // The cached root notices: the pinned one and page 1, newest first, 20 a page.
        assertEquals(2 + 20, cached.size());
        // Falling back to the cache shows no reload view, and with no sent notices cached the sent
        // row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.viewReload).getVisibility());
        assertEquals(View.GONE, fragment().sendNoticeHeader.getChildAt(0).getVisibility());
    }

    @Test
    public void theTitleFilterShowsLettersOnly() throws Exception {
        ((TitleBarView) main.findViewById(R.id.viewTitleBar)).tvTitle.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking the filter entry reloads the list; waitForLoad holds the test until the loading
        // view is gone.
        findText(popup.getContentView(), "信件").performClick();
        waitForLoad();
        List<Object> letters = items(list);
        assertEquals(1, letters.size());
        // Only the one notice with source type 1000 remains, and the title now shows the chosen
        // entry.
        assertEquals(1000, ((NoticeInfo) letters.get(0)).getSourceType());
        assertEquals("信件", ((TitleBarView) main.findViewById(R.id.viewTitleBar)).tvTitle.getText().toString());
    }

    @Test
    public void swipingANoticeToPinItPinsItOnTheServer() throws Exception {
        // Data row 6 is an unpinned notice; its stick button is taken from a freshly built row
        // view.
        final NoticeInfo notice = (NoticeInfo) items(list).get(6);
        assertEquals(0, notice.getTop());
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list);
        row.findViewById(R.id.tvStick).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notice object in the list is updated in place, so polling its top value
                // shows when the pin has been applied.
                return notice.getTop() == 1;
            }
        });
        // Pinned notices follow the folders.
        assertEquals(notice, items(list).get(2));
        String answer = HttpLoader.get(NoteUrls.getNoticeListUrl(main, null, "2", null, 0, 0, 0, null));
        JsonArray tops = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("topNotices");
        // The server now has two pinned notices: the one that was already pinned and this one.
        assertEquals(2, tops.size());
        assertTrue(tops.toString().contains("\"id\":" + notice.getId() + ","));
    }

    @Test
    public void aNoticePinnedAfterAFolderWasCreatedGoesAfterAllTheFolders() throws Exception {
        Folders created = new Folders();
        created.setId(99);
        created.setFolderName("新建文件夹");
        // The event puts the new folder at index 0, making three folders, so the unpinned notice
        // that used to be row 6 is now row 7.
        EventBus.getDefault().post(new CreateNoticeFolderEvent(created));
        assertEquals(created, items(list).get(0));
        final NoticeInfo notice = (NoticeInfo) items(list).get(7);
        list.getAdapter().getView(list.getHeaderViewsCount() + 7, null, list).findViewById(R.id.tvStick).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice.getTop() == 1;
            }
        });
        // After the three folders, not between them.
        assertEquals(3, items(list).indexOf(notice));
        assertTrue(items(list).get(2) instanceof Folders);
    }

    @Test
    public void openingANoticeShowsItAndMarksItReadInTheInbox() throws Exception {
        // Data row 6 starts unread; opening it builds the body page from the started intent, and
        // the same object turns read in place.
        final NoticeInfo notice = (NoticeInfo) items(list).get(6);
        assertEquals(0, notice.getIsread());
        list.performItemClick(list, list.getHeaderViewsCount() + 6, 0);
        Intent open = NoticeTestSupport.nextStarted(main, NoticeBodyActivity.class);
        final NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, open).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice.getIsread() == 1;
            }
        });
        assertTrue(findText(body.getWindow().getDecorView(), notice.getTitle()) != null);

        // A linked notice opens in the web viewer and is marked read on the server too.
        int linked = -1;
        // Keeps the last row whose source url is set; clicking that row starts the web viewer
        // instead of the body page.
        for (int i = 0; i < items(list).size(); i++) {
            if (items(list).get(i) instanceof NoticeInfo && ((NoticeInfo) items(list).get(i)).getSourceUrl() != null) {
                linked = i;
            }
        }
        final NoticeInfo web = (NoticeInfo) items(list).get(linked);
        list.performItemClick(list, list.getHeaderViewsCount() + linked, 0);
        NoticeTestSupport.nextStarted(main, WebAppViewerActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server's list fetched with the last argument "0" must stop containing the
                // linked notice.
                String answer = HttpLoader.get(NoteUrls.getNoticeListUrl(main, null, "2", null, 0, 0, 0, "0"));
                return !answer.contains("\"id\":" + web.getId() + ",");
            }
        });
    }

    @Test
    public void aNoticePageShowsItsSubNoticesAndItsSortBarOrdersAndLoadsAllReplies() throws Exception {
        // Data row 2 is the pinned notice; its body page list is the first child of the content
        // root.
        list.performItemClick(list, list.getHeaderViewsCount() + 2, 0);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class,
                NoticeTestSupport.nextStarted(main, NoticeBodyActivity.class)).setup().get();
        final ListView page = (ListView) ((ViewGroup) body.findViewById(android.R.id.content)).getChildAt(0);
        // Counting the wrapped adapter leaves out the page's header views, so 13 means two
        // sub-notices, the sort bar and 10 replies.
        final ListAdapter rows = ((HeaderViewListAdapter) page.getAdapter()).getWrappedAdapter();
        // Two sub-notices, the sort bar, the first 10 of the 12 replies.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() == 2 + 1 + 10;
            }
        });
        assertEquals("补充通知1", ((NoticeInfo) rows.getItem(0)).getTitle());
        assertTrue(findText(rows.getView(1, null, page), "补充通知2") != null);
        View bar = rows.getView(2, null, page);
        assertEquals("回复1", ((TopicReply) rows.getItem(3)).getContent());
        // Tapping the order entry flips the replies, so row 3 changes from 回复1 to 回复12.
        findText(bar, "正序").performClick();
        assertEquals("回复12", ((TopicReply) rows.getItem(3)).getContent());
        TextView loadAll = findText(bar, "加载全部");
        assertEquals(View.VISIBLE, loadAll.getVisibility());
        // Load all shows all 12 replies; in this order 回复1 is last, at row 2 + 1 + 11 = 14, and
        // the button hides.
        loadAll.performClick();
        assertEquals(2 + 1 + 12, rows.getCount());
        assertEquals("回复1", ((TopicReply) rows.getItem(2 + 1 + 11)).getContent());
        assertEquals(View.GONE, loadAll.getVisibility());
    }

    @Test
    public void aSwipeOpensARowsButtonsAndDeleteAsksThenDeletesOnTheServer() throws Exception {
        int position = list.getHeaderViewsCount() + 6;
        final NoticeInfo notice = (NoticeInfo) items(list).get(6);
        // setSelection scrolls the row into view and layout creates it, so its child index is its
        // position minus the first visible position.
        list.setSelection(position);
        layout(main);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture runs at the row's vertical middle, from x 400 left to x 100 over 30 ms; a
        // positive scrollX afterwards means the buttons are shown.
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(row.getScrollX() > 0);

        row.findViewById(R.id.tvDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !items(list).contains(notice);
            }
        });
        // After the delete the swiped row is scrolled back to zero, and the server list no longer
        // has the notice.
        assertEquals(0, row.getScrollX());
        String answer = HttpLoader.get(NoteUrls.getNoticeListUrl(main, null, "2", null, 0, 0, 0, null));
        assertTrue(!answer.contains("\"id\":" + notice.getId() + ","));
    }

    @Test
    public void theSearchBarOpensASearchThatListsMatchingNotices() throws Exception {
        ((View) list.findViewById(R.id.tvSearchText).getParent()).performClick();
        Intent open = NoticeTestSupport.nextStarted(main, NoticeSearchActivity.class);
        final NoticeSearchActivity search = Robolectric.buildActivity(NoticeSearchActivity.class, open).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        input.setText("通知2");
        // The IME search action starts the query; the wait needs the results shown, the loading
        // view hidden and exactly 7 matches.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(search);
                ListView results = search.findViewById(R.id.listView);
                return results.getVisibility() == View.VISIBLE
                        && search.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE
                        && items(results).size() == 7;
            }
        });
        for (Object item : items((ListView) search.findViewById(R.id.listView))) {
            assertTrue(((NoticeInfo) item).getTitle().startsWith("通知2"));
        }
    }

    @Test
    public void recallingASentNoticeRecallsItForItsReceiver() throws Exception {
        // teacher1's inbox is opened fresh, and its data row 3 is a sent notice (send sign 1)
        // whose row names 李雷 as receiver.
        loginAs("teacher1");
        main = openNotices();
        list = (SwipeListView) main.findViewById(R.id.listView);
        final NoticeInfo sent = (NoticeInfo) items(list).get(3);
        assertEquals(1, sent.getSend_sign());
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
        assertTrue(findText(row, "发给：李雷") != null);
        list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list).findViewById(R.id.tvRecall).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list's object turns to status 1 in place once the recall succeeds.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.getStatus() == 1;
            }
        });
        // The server's detail for puid 2001 shows the same status, and 2001's own list no longer
        // holds the notice.
        String answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/detail?puid=2001&noticeId=" + sent.getId());
        assertEquals(1, new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("status").getAsInt());
        // Gone from the receiver's inbox.
        answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/list?puid=2001");
        assertTrue(!answer.contains("\"id\":" + sent.getId() + ","));
    }

    @Test
    public void movingAnUnreadNoticeIntoAFolderCountsItThere() throws Exception {
        // The first folder starts with 2 notices, both unread.
        final Folders folder = (Folders) items(list).get(0);
        assertEquals(2, folder.getNoticeCount());
        assertEquals(2, folder.getNoReadCount());
        final NoticeInfo notice = (NoticeInfo) items(list).get(6);
        // The move button on data row 6 starts the folder picker, whose list is the content root's
        // first child and loads two folders.
        list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list).findViewById(R.id.tvMove).performClick();
        Intent pick = NoticeTestSupport.nextStarted(main, MoveNoticeFolderActivity.class);
        final MoveNoticeFolderActivity move = Robolectric.buildActivity(MoveNoticeFolderActivity.class, pick).setup().get();
        final ListView folders = (ListView) ((ViewGroup) move.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return folders.getCount() == 2;
            }
        });
        folders.performItemClick(folders, 0, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return move.isFinishing();
            }
        });
        // Handing the picker's result to the tab moves the unread notice into the first folder:
        // both of its counts go from 2 to 3, and the row leaves the root list.
        shadowOf(main).receiveResult(pick, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        assertEquals(3, folder.getNoticeCount());
        assertEquals(3, folder.getNoReadCount());
        assertTrue(!items(list).contains(notice));
    }

    @Test
    public void anApprovalOpensWithItsSteps() throws Exception {
        int position = -1;
        // Keeps the last row with source type 4001; clicking it starts the approval page rather
        // than the notice body.
        for (int i = 0; i < items(list).size(); i++) {
            Object item = items(list).get(i);
            if (item instanceof NoticeInfo && ((NoticeInfo) item).getSourceType() == 4001) {
                position = i;
            }
        }
        list.performItemClick(list, list.getHeaderViewsCount() + position, 0);
        Intent open = NoticeTestSupport.nextStarted(main, ApprovalBodyActivity.class);
        final ApprovalBodyActivity approval = Robolectric.buildActivity(ApprovalBodyActivity.class, open).setup().get();
        // The approval flow is filled after setup; the wait ends when the pending step text
        // appears, and the approved step must also be shown.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(approval.findViewById(R.id.approvalFlow), "李雷  待审批") != null;
            }
        });
        assertTrue(findText(approval.findViewById(R.id.approvalFlow), "韩梅梅  已审批") != null);
    }
}
