/*
 * Fetches the user's groups from NoteUrls.getShareGroupsUrl with a DataLoaderTask and shows their
 * names in an AlertDialog. Tapping a name sends that group, as a one-element list, to the listener
 * set on the shared instance. Unlike in GroupBranchManager, the listener stays set after a
 * selection.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.group.Group;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

import java.util.Collections;

/**
 * Picks one of the user's groups in a list and tells the listener.
 */
public class GroupSelector {

    public interface OnGroupsSelectedListener {
        void onGroupsSelected(java.util.List<Group> groups);
    }

    private static final GroupSelector INSTANCE = new GroupSelector();
    private OnGroupsSelectedListener listener;

    public static GroupSelector getInstance() {
        return INSTANCE;
    }

    public void setListener(OnGroupsSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Static, so the click handler reaches the listener through INSTANCE; whichever listener is
     * set at click time gets the group.
     */
    public static void open(final Activity activity, final String title) {
        String url = NoteUrls.getShareGroupsUrl();
        new DataLoaderTask<>(activity, url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> tData = (TData<String>) result;
                // A finishing activity can no longer show a dialog. A missing result, or any
                // result code other than 1, means there are no groups, so nothing is shown.
                if (activity.isFinishing() || tData == null || tData.getResult() != 1) {
                    return;
                }
                // The data field holds a JSON array of groups. names[i] lines up with groups[i],
                // so the index the dialog reports picks the matching group.
                final Group[] groups = GsonProvider.getGson().fromJson(tData.getData(), Group[].class);
                String[] names = new String[groups.length];
                for (int i = 0; i < groups.length; i++) {
                    names[i] = groups[i].getName();
                }
                new AlertDialog.Builder(activity).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (INSTANCE.listener != null) {
                            INSTANCE.listener.onGroupsSelected(Collections.singletonList(groups[which]));
                        }
                    }
                }).show();
            }
        }).execute(url);
    }
}
