/*
 * Hosts NoteEditFragment full-screen under a fixed tag. The fragment is created only on a fresh
 * start, and Back is offered to it before the activity's default handling.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * The note screen: hosts NoteEditFragment with this screen's extras as its arguments and lets it
 * handle Back (it may ask to save a draft first).
 */
public class CreateNoteActivity extends BaseFragmentActivity {
    private static final String TAG_EDITOR = "noteEditor";

    private NoteEditFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation such as a rotation, the fragment manager has already restored the
        // fragment, so it is found by tag instead of adding a second copy.
        fragment = (NoteEditFragment) getSupportFragmentManager().findFragmentByTag(TAG_EDITOR);
        if (fragment == null) {
            fragment = new NoteEditFragment();
            // Extras are passed as arguments only here, on creation; a restored fragment keeps the
            // arguments it already had.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TAG_EDITOR).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has handled Back itself; otherwise, or with no
        // fragment, the activity closes as usual.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
