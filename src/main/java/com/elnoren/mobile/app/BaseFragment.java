/*
 * Fragment base that detects the soft keyboard. It listens to relayouts of its own root view and
 * compares the window's visible frame with the root height. It also gives the host Activity Back
 * hooks, hides the keyboard through the host when it can, and starts fragment pages for a result
 * through ActivityUtil.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's pages: Back handling for the host, the keyboard, and fragment pages started
 * for a result (the host, a BaseFragmentActivity, hands the result to its fragments and their
 * children). The soft keyboard is noticed from layout changes:
 * onSoftInputShown / onSoftInputHidden, with its height in keyboardHeight.
 */
public class BaseFragment extends Fragment implements View.OnLayoutChangeListener {
    /**
     * Set in onAttach only when the context is an Activity; until then keyboard detection does
     * nothing.
     */
    protected Activity activity;
    /**
     * Updated only when the keyboard appears, so after it hides this still holds the last shown
     * height.
     */
    protected int keyboardHeight;
    /**
     * volatile, so isSoftInputVisible reads the latest value from any thread.
     */
    private volatile boolean softInputVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every relayout of this page's root view re-runs the keyboard check below.
        view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Root height minus the bottom of the visible frame. Example: a 1920 px root with the
        // frame ending at 1200 gives 720 px covered.
        int hidden = decor.getRootView().getHeight() - frame.bottom;
        // The threshold is 150 dp. At density 3 that is 450 px, so 720 px counts as a keyboard,
        // while a smaller gap such as a navigation bar does not.
        boolean visible = hidden > decor.getResources().getDisplayMetrics().density * 150;
        // Callbacks fire only on a change, not on every relayout.
        if (visible != softInputVisible) {
            softInputVisible = visible;
            if (visible) {
                keyboardHeight = hidden;
                onSoftInputShown();
            } else {
                onSoftInputHidden();
            }
        }
    }

    protected void onSoftInputShown() {
    }

    protected void onSoftInputHidden() {
    }

    public boolean isSoftInputVisible() {
        return softInputVisible;
    }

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
        // A BaseFragmentActivity host hides the keyboard itself; for other hosts the focused
        // view's window is used, and nothing happens when nothing has focus.
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideSoftInput();
        } else if (activity != null && activity.getCurrentFocus() != null) {
            SelectionTimes.hideSoftInput(activity.getCurrentFocus());
        }
    }

    public boolean isFinishing() {
        Activity activity = getActivity();
        // Also true while the fragment is being removed or is detached, not only when its activity
        // finishes.
        return activity == null || activity.isFinishing() || isRemoving() || isDetached();
    }

    /**
     * Starts the fragment named by the Intent's component as a page, for a result.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        // Runs through ActivityUtil with this fragment's activity, so the result arrives at that
        // activity.
        ActivityUtil.startFragmentForResult(getActivity(), intent, requestCode);
    }
}
