package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * Asks for the one field ("hint") that the invite code's unit needs, under "title"; ends with
 * RESULT_OK and the value as the extra "value", beside "inviteCode".
 */
public class CompleteValueActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        final EditText valueView = findViewById(R.id.et_value);
        valueView.setHint(getIntent().getStringExtra("hint"));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("inviteCode", getIntent().getStringExtra("inviteCode"));
                data.putExtra("value", valueView.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
