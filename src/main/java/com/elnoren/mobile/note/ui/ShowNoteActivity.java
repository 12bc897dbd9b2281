package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A note of a notebook (the notes area shows its content): extras "notebookCid",
 * "notebookName", "noteId".
 */
public class ShowNoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("notebookName"));
        ((TextView) findViewById(R.id.tvContent)).setText(getIntent().getStringExtra("noteId"));
    }
}
