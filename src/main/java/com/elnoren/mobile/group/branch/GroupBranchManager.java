/*
 * Process-wide holder of a one-shot listener. A caller sets the listener and opens
 * GroupSelectActivity through startGroupSelect, and that activity reports the picked group back
 * through onGroupsSelected.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupSelectActivity;

import java.util.List;

/**
 * 选小组：打开小组选择页，选中的小组交给监听者。
 */
public class GroupBranchManager {
    private static final GroupBranchManager INSTANCE = new GroupBranchManager();
    private GroupSelectListener listener;

    public interface GroupSelectListener {
        void onGroupsSelected(List<Group> groups);
    }

    public static GroupBranchManager getInstance() {
        return INSTANCE;
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    public static void startGroupSelect(Activity activity) {
        activity.startActivity(new Intent(activity, GroupSelectActivity.class));
    }

    /**
     * The listener is cleared after one delivery, so each selection needs setListener again; with
     * no listener set, the groups are dropped.
     */
    public void onGroupsSelected(List<Group> groups) {
        if (listener != null) {
            listener.onGroupsSelected(groups);
            listener = null;
        }
    }
}
