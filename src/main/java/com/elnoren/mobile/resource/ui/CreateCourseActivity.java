/*
 * Single-field screen that asks for a course name and returns it to the caller.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * New course: asks for the course name; ends with RESULT_OK and "name", beside the "folderId" and
 * "mode" it was opened with.
 */
public class CreateCourseActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.string_home_toolbar_new_course);
        final EditText nameView = findViewById(R.id.et_value);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying the launching intent keeps its extras, such as folderId and mode, in the
                // result next to the new name.
                Intent data = new Intent(getIntent());
                // The name is returned as typed, and nothing checks it, so an empty field gives an
                // empty name.
                data.putExtra("name", nameView.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
