/*
 * Builds the Intent that opens GroupTopicActivity, using that activity's extra keys.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a topic of a group.
 */
public class GroupTopicLauncher {

    public static void start(Context context, String groupId, String groupName, String topicTitle, long topicId) {
        Intent intent = new Intent(context, GroupTopicActivity.class);
        intent.putExtra(GroupTopicActivity.EXTRA_GROUP_ID, groupId);
        intent.putExtra(GroupTopicActivity.EXTRA_GROUP_NAME, groupName);
        intent.putExtra(GroupTopicActivity.EXTRA_TITLE, topicTitle);
        // Passed as a long because GroupTopicActivity reads it with getLongExtra; an int would
        // come back as 0.
        intent.putExtra(GroupTopicActivity.EXTRA_TOPIC_ID, topicId);
        context.startActivity(intent);
    }
}
