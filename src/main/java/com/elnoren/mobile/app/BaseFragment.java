package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's pages: Back handling for the host, the keyboard, and fragment pages started
 * for a result (the host, a BaseFragmentActivity, hands the result to its fragments).
 */
public class BaseFragment extends Fragment {

    /**
     * Whether the host may leave at Back without asking this page.
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * The host's Back; true when this page handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void hideSoftInput() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideSoftInput();
        } else if (activity != null && activity.getCurrentFocus() != null) {
            SelectionTimes.hideSoftInput(activity.getCurrentFocus());
        }
    }

    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving() || isDetached();
    }

    /**
     * Starts the fragment named by the Intent's component as a page, for a result.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ActivityUtil.startFragmentForResult(getActivity(), intent, requestCode);
    }
}
