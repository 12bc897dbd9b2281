package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * A user's page, for the extra "uid".
 */
public class LoginInfoActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("uid"));
        setContentView(view);
    }
}
