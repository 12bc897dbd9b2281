/*
 * Drives the person picker screen end to end against StubServer while logged in as student1. setUp
 * works in a set order: it starts the server, clears and initialises AccountManager, logs in, and
 * only then builds the activity, so the activity's first load runs with an account. Tests wait for
 * the list to reach an expected size, then find rows by name and check the check box, the count in
 * the OK button text, the selected strip and the result intent. The second test searches, presses
 * a row's action button, and waits for ContactStatusManager to record the new friend state.
 */
package com.elnoren.mobile.contacts;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.contacts.ui.SearchPersonAdapter;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelPersonActivityTest {
    private SelPersonActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        forgetAccountManager();
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        logIn("student1");
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first load has started before the list is looked up.
        activity = Robolectric.buildActivity(SelPersonActivity.class).setup().get();
        list = activity.findViewById(R.id.lvPerson);
    }

    /**
     * Polling condition for waitFor: true once the list adapter holds exactly count rows, which
     * only happens after the asynchronous load has landed.
     */
    private Callable<Boolean> rows(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /**
     * Builds a fresh row with no convertView, so each check reads the adapter's current state
     * rather than a view kept from earlier.
     */
    private FriendItemView row(int position) {
        return (FriendItemView) list.getAdapter().getView(position, null, list);
    }

    /**
     * Finds a row by person name with a linear scan, and fails the test with the name as its
     * message when no row matches, instead of returning -1.
     */
    private int positionOf(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ContactPersonInfo) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void thePickerSelectsAFriendAndTheStripRemovesIt() throws Exception {
        waitFor(rows(2));
        int position = positionOf("韩梅梅");
        // Clicking the row puts that person in the selection, which also updates the count shown
        // on the OK button.
        list.performItemClick(row(position), position, position);
        assertTrue(row(position).checkBox.isChecked());
        Button ok = activity.findViewById(R.id.btnOk);
        assertEquals("确定(1)", ok.getText().toString());

        RecyclerView strip = activity.findViewById(R.id.rvSelected);
        // Runs posted main-looper work so the strip holds the new selection before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays out the strip at a fixed 1000 by 100. Without a layout pass the
        // RecyclerView creates no children, and getChildAt(0) would be null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        // Tapping the only chip in the strip removes that person, so the list row unchecks and the
        // count drops back to 0.
        strip.getChildAt(0).performClick();
        assertFalse(row(position).checkBox.isChecked());
        assertEquals("确定(0)", ok.getText().toString());

        // Selecting the person again and pressing OK finishes with RESULT_OK and the chosen
        // persons under EXTRA_SELECTED. The expected puid "2002" is the one the server gives the
        // clicked person.
        list.performItemClick(row(position), position, position);
        ok.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<ContactPersonInfo> chosen = shadow.getResultIntent().getParcelableArrayListExtra(SelPersonActivity.EXTRA_SELECTED);
        assertEquals("2002", chosen.get(0).getPuid());
    }

    @Test
    public void aSearchedStrangerCanBeAskedToBeAFriend() throws Exception {
        waitFor(rows(2));
        ((EditText) activity.findViewById(R.id.etSearch)).setText("王");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() instanceof SearchPersonAdapter && list.getAdapter().getCount() == 1;
            }
        });
        FriendItemView row = row(0);
        // A searched person who is not yet a friend shows the add-friend label on the action
        // button.
        assertEquals("加好友", row.actionButton.getText().toString());
        row.actionButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until ContactStatusManager reports state 1 for "1004". After that, a
                // freshly built row hides its action button.
                return ContactStatusManager.getInstance(activity).getFriendState("1004") == 1;
            }
        });
        assertEquals(View.GONE, row(0).actionButton.getVisibility());
    }
}
