package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A notice (the notices area shows its body): extra "noticeId".
 */
public class NoticeBodyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ((TextView) findViewById(R.id.tvContent)).setText(String.valueOf(getIntent().getIntExtra("noticeId", 0)));
    }
}
