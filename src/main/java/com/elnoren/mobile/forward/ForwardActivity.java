/*
 * Shows a reminder passed as an extra and adds a forward button. The button builds the source data
 * and the attachment, starts ForwardHelper.forward in the background and closes the screen at
 * once.
 */
package com.elnoren.mobile.forward;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.reminder.bean.RemindBean;

import java.util.Collections;

/**
 * The forward screen: the item to forward (a reminder: its title and text), and 转发, which posts
 * it (ForwardHelper.forward, the result told in a toast) and closes.
 */
public class ForwardActivity extends AppCompatActivity {
    /**
     * Extra keys that ForwardHelper.open fills in when it starts this screen.
     */
    static final String EXTRA_SOURCE_TYPE = "sourceType";
    static final String EXTRA_REMINDER = "reminder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        final RemindBean reminder = getIntent().getParcelableExtra(EXTRA_REMINDER);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.forward_title);
        // Without a reminder, only the title is shown and no button is added.
        if (reminder != null) {
            ((TextView) findViewById(R.id.tvContent)).setText(reminder.getTitle());
            ((TextView) findViewById(R.id.tvExtra)).setText(reminder.getContent());
            // The button is made in code and added to the parent of the extra text view.
            Button forward = new Button(this);
            forward.setText(R.string.forward_title);
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SourceData source = new SourceData();
                    // Falls back to 27, the type that ForwardHelper.open sends here for reminders.
                    source.setSourceType(getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 27));
                    source.setReminder(reminder);
                    ForwardParams params = new ForwardParams();
                    params.setAttachmentList(Collections.singletonList(ForwardHelper.toAttachment(reminder)));
                    // The application context is passed because this activity finishes on the next
                    // line, while the forward's toast comes later.
                    ForwardHelper.forward(getApplicationContext(), source, params);
                    finish();
                }
            });
            ((ViewGroup) findViewById(R.id.tvExtra).getParent()).addView(forward);
        }
    }
}
