/*
 * Finds the draft fragment in the layout's container, or adds a new one built from the intent's
 * extras. It then wires the search field so that a search or enter action passes the trimmed text
 * to the fragment's filterNotices. The fragment field is assigned before the listener can fire.
 * Checking the container first keeps a restored fragment instead of adding another.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * A search box over {@link NoticeDraftFragment}; the entered keyword is searched when confirmed. The intent's
 * extras are the fragment's arguments.
 */
public class NoticeDraftSearchActivity extends BaseFragmentActivity {
    private NoticeDraftFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_search);
        // A null result means first creation. After recreation, the restored fragment is already
        // in the container.
        fragment = (NoticeDraftFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new NoticeDraftFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        final EditText searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action reported for the enter key. Returning true consumes the
                // action so the default handling does not also run. An empty trimmed string is
                // still passed on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    fragment.filterNotices(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }
}
