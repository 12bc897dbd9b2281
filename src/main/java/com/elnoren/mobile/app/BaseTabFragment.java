/*
 * Fragment for one tab of the main screen. Its Navigator stacks further pages in the same
 * container on the back stack. Hide and show changes are reported to onVisibilityChanged as a
 * visibility flag.
 */
package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A page of the main screen's tabs: told when its tab is shown or left, and able to open pages
 * over itself in its tab.
 */
public class BaseTabFragment extends Fragment {
    private Navigator navigator;

    /**
     * Opens pages in this tab's container, over this page; back closes them again.
     */
    public class Navigator {
        public boolean canGoBack() {
            // True only while attached and with at least one opened page on the back stack.
            return isAdded() && getFragmentManager().getBackStackEntryCount() > 0;
        }

        public void openFragment(Fragment fragment, boolean animate) {
            FragmentManager fm = getFragmentManager();
            // The new page goes into this fragment's own container and this page is hidden. The
            // back stack entry lets a pop remove the page and show this one again.
            // commitAllowingStateLoss still commits after state is saved, at the risk of losing
            // the transaction if the activity is restored.
            fm.beginTransaction().add(getId(), fragment).hide(BaseTabFragment.this).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public Navigator getNavigator() {
        // Created lazily, one per fragment.
        if (navigator == null) {
            navigator = new Navigator();
        }
        return navigator;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden is inverted into visible.
        onVisibilityChanged(!hidden);
    }

    /**
     * Called when the page's tab is shown (true) or another tab is chosen (false).
     */
    public void onVisibilityChanged(boolean visible) {
    }
}
