/*
 * Read-only detail screen for a topic, filled entirely from the extras GroupTopicLauncher sets:
 * the title, the group name with its id, and the topic number.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A topic of a group: its title, its group and its number.
 */
public class GroupTopicActivity extends AppCompatActivity {
    /**
     * Package-private keys shared with GroupTopicLauncher; both sides must use the same names and
     * the same value types.
     */
    static final String EXTRA_GROUP_ID = "groupId";
    static final String EXTRA_GROUP_NAME = "groupName";
    static final String EXTRA_TITLE = "topicTitle";
    static final String EXTRA_TOPIC_ID = "topicId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The topic id is read as a long with a default of 0, so a missing extra, or one stored as
        // an int, shows 0.
        setContentView(R.layout.activity_detail);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.tvContent)).setText(getString(R.string.topic_group,
                getIntent().getStringExtra(EXTRA_GROUP_NAME), getIntent().getStringExtra(EXTRA_GROUP_ID)));
        ((TextView) findViewById(R.id.tvExtra)).setText(getString(R.string.topic_id,
                getIntent().getLongExtra(EXTRA_TOPIC_ID, 0)));
    }
}
