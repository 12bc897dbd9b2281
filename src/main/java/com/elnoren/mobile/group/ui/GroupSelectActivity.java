/*
 * Group picker built on ListPickerActivity. loadItems fetches the user's groups, and label shows
 * each group's name. onPicked hands the group to GroupBranchManager, whose listener fires once
 * before the screen closes.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.app.ListPickerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.study.account.AccountManager;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选小组：列出我的小组，选中的交给 GroupBranchManager。
 */
public class GroupSelectActivity extends ListPickerActivity<Group> {
    public static final String GROUPS_URL = "https://group.elnoren.com/apis/group/mine";

    @Override
    protected List<Group> loadItems() throws Exception {
        return loadGroups();
    }

    /**
     * The user's groups, fetched on the calling thread; the group server knows the user by the
     * account's uid, as the SSO session does not reach it.
     */
    public static List<Group> loadGroups() throws IOException {
        // Blocks on network I/O, so callers such as GroupListFragment run it off the main thread;
        // an IOException passes on to the caller.
        return getList(GROUPS_URL + "?uid=" + AccountManager.getInstance().getAccount().getUid(), new TypeToken<List<Group>>() {}.getType());
    }

    @Override
    protected String label(Group item) {
        return item.getName();
    }

    @Override
    protected void onPicked(Group item) {
        GroupBranchManager.getInstance().onGroupsSelected(new ArrayList<>(Collections.singletonList(item)));
        finish();
    }
}
