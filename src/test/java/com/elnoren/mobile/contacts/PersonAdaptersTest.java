/*
 * Checks that the person list adapters, in select mode, set each row's check box from the current
 * selection, whatever row view they are handed. Persons are built from JSON through the shared
 * Gson, so uid, puid and name are set without setters. The friend test hands one row view back and
 * forth between positions. The search test shows that a uid match is enough to check a row even
 * when the puid differs.
 */
package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.elnoren.mobile.contacts.ui.FriendListAdapter;
import com.elnoren.mobile.contacts.ui.SearchPersonAdapter;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.fanzhou.common.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PersonAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a person from JSON with the given uid and puid and a name of "n" followed by the uid,
     * e.g. uid "1" gives name "n1".
     */
    private static ContactPersonInfo person(String uid, String puid) {
        return GsonProvider.getGson().fromJson("{\"uid\":\"" + uid + "\",\"puid\":\"" + puid + "\",\"name\":\"n" + uid + "\"}",
                ContactPersonInfo.class);
    }

    @Test
    public void aRecycledFriendRowShowsTheCheckOfItsNewPerson() {
        ContactPersonInfo fixed = person("1", "p1");
        ContactPersonInfo other = person("2", "p2");
        // other sits at position 0 and fixed at position 1, so only position 1 should show as
        // checked.
        FriendListAdapter adapter = new FriendListAdapter(context, Arrays.asList(other, fixed));
        adapter.setSelectMode(true);
        adapter.setSelectedPersons(new ArrayList<>(Arrays.asList(fixed)));
        FrameLayout parent = new FrameLayout(context);
        // A null convertView makes the adapter build a fresh row, which the next calls then reuse.
        FriendItemView row = (FriendItemView) adapter.getView(0, null, parent);
        assertFalse(row.checkBox.isChecked());
        // Passing the same row back for the selected person must turn its check on, and passing it
        // back again for position 0 must clear it, so a recycled row never keeps the previous
        // person's state.
        assertTrue(((FriendItemView) adapter.getView(1, row, parent)).checkBox.isChecked());
        assertFalse(((FriendItemView) adapter.getView(0, row, parent)).checkBox.isChecked());
    }

    @Test
    public void aSearchRowIsCheckedWhenTheUidMatchesUnderAnotherPuid() {
        ContactPersonInfo found = person("7", "p7");
        SearchPersonAdapter adapter = new SearchPersonAdapter(context, Arrays.asList(found));
        adapter.setSelectMode(true);
        // The checked list holds a different object with the same uid but another puid, and the
        // row is still expected to be checked.
        adapter.setCheckedPersons(new ArrayList<>(Arrays.asList(person("7", "other"))));
        FriendItemView row = (FriendItemView) adapter.getView(0, null, new FrameLayout(context));
        assertTrue(row.checkBox.isChecked());
    }
}
