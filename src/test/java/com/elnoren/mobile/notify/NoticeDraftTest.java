/*
 * Follows one draft through its whole life in a single test, since each step needs the state left
 * by the one before. The compose screen's second title button stores the draft in NoticeDraftStore
 * and finishes. The tab's draft header then shows the count and opens the draft list. A row tap
 * reopens compose with the title and receivers restored. Finally the row's delete button, once
 * confirmed, empties both the list and the store.
 */
package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeTestSupport.addReceiver;
import static com.elnoren.mobile.notify.NoticeTestSupport.items;
import static com.elnoren.mobile.notify.NoticeTestSupport.layout;
import static com.elnoren.mobile.notify.NoticeTestSupport.loginAs;
import static com.elnoren.mobile.notify.NoticeTestSupport.openNotices;
import static com.elnoren.mobile.notify.NoticeTestSupport.nextStarted;
import static com.elnoren.mobile.notify.NoticeTestSupport.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.dao.NoticeDraftStore;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeDraftListActivity;
import com.elnoren.mobile.notify.widget.DraftHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class NoticeDraftTest {

    @Test
    public void aDraftSavedFromComposeIsCountedListedEditedWithItsReceiversAndDeleted() throws Exception {
        loginAs("student1");
        final MainTabActivity main = openNotices();
        ((TitleBarView) main.findViewById(R.id.viewTitleBar)).btnRight.performClick();
        Intent compose = nextStarted(main, CreateNoticeActivity2.class);
        CreateNoticeActivity2 create = Robolectric.buildActivity(CreateNoticeActivity2.class, compose).setup().get();
        addReceiver(create, "王");
        ((EditText) create.findViewById(R.id.et_title)).setText("运动会安排");
        ((TitleBarView) create.findViewById(R.id.viewTitleBar)).btnRight2.performClick();
        // Saving a draft finishes compose at once, with no wait, and the store then holds exactly
        // one draft.
        assertTrue(create.isFinishing());
        assertEquals(1, NoticeDraftStore.getInstance(main).getAll().size());
        // RESULT_OK is handed to the tab by hand with no data, after which the draft header shows
        // the new count.
        shadowOf(main).receiveResult(compose, Activity.RESULT_OK, null);

        DraftHeaderView header = findHeader((ListView) main.findViewById(R.id.listView));
        assertEquals(View.VISIBLE, header.getChildAt(0).getVisibility());
        // The header shows the draft count as text, here "1".
        assertTrue(NoticeTestSupport.findText(header, "1") != null);
        header.performClick();
        Intent drafts = nextStarted(main, NoticeDraftListActivity.class);
        final NoticeDraftListActivity draftList = Robolectric.buildActivity(NoticeDraftListActivity.class, drafts)
                .setup().get();
        layout(draftList);
        final ListView list = draftList.findViewById(R.id.listView);
        assertEquals(1, items(list).size());
        assertEquals("运动会安排", ((NoticeInfo) items(list).get(0)).getTitle());
        // The first data row sits right after the headers, so its position is the header count.
        list.performItemClick(list, list.getHeaderViewsCount(), 0);
        CreateNoticeActivity2 edit = Robolectric.buildActivity(CreateNoticeActivity2.class,
                nextStarted(draftList, CreateNoticeActivity2.class)).setup().get();
        assertEquals("运动会安排", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        // Receivers come back with the draft: 王芳, found from "王" when it was composed, shows
        // again.
        assertTrue(NoticeTestSupport.findText(edit.findViewById(R.id.receiverView), "王芳") != null);

        pause();
        // The delete button is taken from a freshly built view of the first data row; after
        // confirming, the main looper is idled so the removal runs before the counts are checked.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tvDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, items(list).size());
        assertEquals(0, NoticeDraftStore.getInstance(main).getAll().size());
        // With no drafts left, the list's empty tip is shown.
        assertEquals(View.VISIBLE, draftList.findViewById(R.id.vg_no_list_tip).getVisibility());
    }

    /**
     * For header positions the adapter returns the header view itself, so this returns the first
     * DraftHeaderView among them and fails the test if there is none.
     */
    private static DraftHeaderView findHeader(ListView list) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            Object view = list.getAdapter().getView(i, null, list);
            if (view instanceof DraftHeaderView) {
                return (DraftHeaderView) view;
            }
        }
        throw new AssertionError("no drafts header");
    }
}
