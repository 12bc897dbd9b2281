package com.elnoren.mobile.forward;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.reminder.bean.RemindBean;

/**
 * The forward screen: the item to forward (a reminder: its title and text).
 */
public class ForwardActivity extends AppCompatActivity {
    static final String EXTRA_SOURCE_TYPE = "sourceType";
    static final String EXTRA_REMINDER = "reminder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        RemindBean reminder = getIntent().getParcelableExtra(EXTRA_REMINDER);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.forward_title);
        if (reminder != null) {
            ((TextView) findViewById(R.id.tvContent)).setText(reminder.getTitle());
            ((TextView) findViewById(R.id.tvExtra)).setText(reminder.getContent());
        }
    }
}
