/*
 * Generic host that creates a fragment from its class name and adds it as the whole content view.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * Shows the fragment named by the extra "class", with the extra "data" as its arguments.
 */
public class ContainerFragmentActivity extends BaseFragmentActivity {
    public static final String EXTRA_CLASS = "class";
    public static final String EXTRA_DATA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // only on a fresh start keeps a single copy.
        if (savedInstanceState == null) {
            // Fragment.instantiate needs a public no-argument constructor on the named class.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_CLASS),
                    getIntent().getBundleExtra(EXTRA_DATA));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
