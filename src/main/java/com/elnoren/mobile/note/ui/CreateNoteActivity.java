package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * The note screen: hosts NoteEditFragment with this screen's extras as its arguments and lets it
 * handle Back (it may ask to save a draft first).
 */
public class CreateNoteActivity extends BaseFragmentActivity {
    private static final String TAG_EDITOR = "noteEditor";
    /** Named, not referenced: the note editor builds only together with the rich-text editor. */
    private static final String EDITOR_CLASS = "com.elnoren.mobile.note.ui.NoteEditFragment";

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(TAG_EDITOR);
        if (fragment == null) {
            fragment = (BaseFragment) Fragment.instantiate(this, EDITOR_CLASS, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TAG_EDITOR).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
