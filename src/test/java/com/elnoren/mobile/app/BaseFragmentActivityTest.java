/*
 * Checks that a result for a request started by ContainerFragmentActivity is delivered to the
 * fragment the container hosts and to that fragment's child exactly once each. RecordingFragment
 * calls super first, then records the request code, so the child only sees the result if
 * BaseFragment's handling passes it on.
 */
package com.elnoren.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    /**
     * Kept public static with a default constructor so the container can instantiate it from the
     * class name passed in EXTRA_CLASS.
     */
    public static class RecordingFragment extends BaseFragment {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            results.add(requestCode);
        }
    }

    @Test
    public void aResultTheActivityStartedReachesFragmentsAndTheirChildrenOnce() {
        Intent host = new Intent().putExtra(ContainerFragmentActivity.EXTRA_CLASS, RecordingFragment.class.getName());
        ContainerFragmentActivity activity = Robolectric.buildActivity(ContainerFragmentActivity.class, host).setup().get();
        RecordingFragment parent = (RecordingFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecordingFragment child = new RecordingFragment();
        // commitNow attaches the child synchronously, so it is in place before the result arrives.
        parent.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();

        Intent page = new Intent(activity, ContainerFragmentActivity.class);
        activity.startActivityForResult(page, 7);
        // receiveResult pairs the result with the intent started under request code 7 and routes
        // it to onActivityResult.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(1, parent.results.size());
        assertEquals(Collections.singletonList(7), child.results);
    }
}
