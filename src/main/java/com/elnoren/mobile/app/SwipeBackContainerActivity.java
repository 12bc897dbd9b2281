/*
 * Swipe-back container: on first creation it builds the fragment from the class name and argument
 * bundle put in the Intent by ActivityUtil, and adds it as the whole content.
 */
package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;

/**
 * {@link ContainerFragmentActivity} as a page that a swipe from the left edge closes.
 */
public class SwipeBackContainerActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment by itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this,
                    getIntent().getStringExtra(ContainerFragmentActivity.EXTRA_CLASS),
                    getIntent().getBundleExtra(ContainerFragmentActivity.EXTRA_DATA));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
