package com.elnoren.mobile.notify.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The topic-discussion notice screen; its label names topic-discussion notices.
 */
public class TopicDiscussionActivity extends AppCompatActivity {
    public static final String TOPIC_DISCUSSION_LABEL = "话题讨论";
}
