/*
 * Hosts the fragment in the content area and passes it the intent's extras, or an empty Bundle
 * when there are none.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * The drafts screen: hosts {@link NoticeDraftFragment}. It answers RESULT_OK, so the inbox counts
 * its drafts again.
 */
public class NoticeDraftListActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so even an immediate back press returns RESULT_OK.
        setResult(RESULT_OK);
        // Skipped on recreation, because the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            NoticeDraftFragment fragment = new NoticeDraftFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
