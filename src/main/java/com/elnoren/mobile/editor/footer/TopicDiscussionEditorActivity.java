/*
 * Subclass of TopicDiscussionActivity that adds no behaviour; its onCreate only calls the parent.
 */
package com.elnoren.mobile.editor.footer;

import android.os.Bundle;

import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;

public class TopicDiscussionEditorActivity extends TopicDiscussionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
