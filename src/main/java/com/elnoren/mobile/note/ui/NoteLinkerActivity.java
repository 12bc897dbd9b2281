/*
 * Builds its form in code without a layout file and returns a link only when the address field is
 * not blank. Back leaves without a result. text and img are always sent empty, so a receiver finds
 * every key.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * 插入链接：填网址和标题，交回 "linker_url"、"title"、"text"、"img"。
 */
public class NoteLinkerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText url = new EditText(this);
        url.setHint("网址");
        final EditText title = new EditText(this);
        title.setHint("标题");
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = url.getText().toString().trim();
                // A blank address keeps the screen open and returns nothing.
                if (link.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("linker_url", link);
                // A blank title falls back to the address itself, so an address entered with an
                // empty title comes back as the title too.
                data.putExtra("title", title.getText().toString().trim().isEmpty() ? link : title.getText().toString().trim());
                data.putExtra("text", "");
                data.putExtra("img", "");
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(url);
        root.addView(title);
        root.addView(ok);
        setContentView(root);
    }
}
