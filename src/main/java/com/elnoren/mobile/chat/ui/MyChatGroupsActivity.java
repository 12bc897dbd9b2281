/*
 * Lists the user's chat groups fetched from GROUPS_URL and returns the one picked, through the
 * load, label and pick hooks of ListPickerActivity.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;

import com.elnoren.mobile.app.ListPickerActivity;
import com.elnoren.mobile.chat.ConversationInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的群聊：选一个交回（"selectedItems"）。
 */
public class MyChatGroupsActivity extends ListPickerActivity<ConversationInfo> {
    public static final String GROUPS_URL = "https://im.elnoren.com/apis/chatgroup/mine";

    @Override
    protected List<ConversationInfo> loadItems() throws Exception {
        // The type token lets the response be parsed as a JSON list of ConversationInfo.
        return getList(GROUPS_URL, new TypeToken<List<ConversationInfo>>() {}.getType());
    }

    @Override
    protected String label(ConversationInfo item) {
        return item.getTitle();
    }

    @Override
    protected void onPicked(ConversationInfo item) {
        // The single pick is still wrapped in an ArrayList under selectedItems, so callers read it
        // as a list.
        finishWith(new Intent().putParcelableArrayListExtra("selectedItems", new ArrayList<>(Collections.singletonList(item))));
    }
}
