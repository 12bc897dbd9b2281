/*
 * Hosts HomeTabFragment, created with its flag set to true, as the whole content of the activity.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * The home page opened on its own (after the user's home changed), over the main screen.
 */
public class HomeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, HomeTabFragment.newInstanceWithFlag(true)).commit();
        }
    }
}
