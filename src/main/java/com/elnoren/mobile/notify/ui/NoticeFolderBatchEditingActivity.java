/*
 * Adds the fragment on first creation only, so after recreation the restored fragment is kept
 * instead of a second copy being stacked.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * Hosts {@link NoticeFolderBatchEditFragment} with the intent's extras as its arguments.
 */
public class NoticeFolderBatchEditingActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            NoticeFolderBatchEditFragment fragment = new NoticeFolderBatchEditFragment();
            // With no extras an empty Bundle is passed, so the fragment's arguments are never
            // null.
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
