/*
 * Static helpers for choosing where a note goes. They remember the last notebook in preferences,
 * launch the notebook picker for a result, and turn a forward-history entry into a notebook or a
 * group for the caller's Callback. The picker's answer comes back to the launching activity's
 * onActivityResult under REQUEST_SELECT_NOTEBOOK, not to these methods.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookRecorder;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.util.PrefUtil;

/**
 * Where a note goes: the last folder (read by NoteLauncher, "-1" the root), the notebook
 * selector (request 888, result "selectedNotebooks"), and the places of the folder history.
 */
public class NoteFolderHelper {
    /**
     * Callers match this code in onActivityResult to recognise the picker's answer.
     */
    public static final int REQUEST_SELECT_NOTEBOOK = 888;

    public interface Callback {
        void onNoteBookSelected(NoteBook folder, boolean selected);

        void onGroupSelected(Group group, boolean selected);
    }

    public static void saveLastFolder(Context context, String cid) {
        // Overwrites the single stored value, so later reads get only the latest cid.
        PrefUtil.putString(context, "sp_new_dynamic_note_book", cid);
    }

    /**
     * Opens the notebook list to pick one; selectedCid is the one in use ("" none).
     */
    public static void selectNoteBook(Activity activity, String selectedCid) {
        activity.startActivityForResult(new Intent(activity, MoveFolderActivity.class), REQUEST_SELECT_NOTEBOOK);
    }

    /**
     * A history entry picked: its notebook (the root when it is gone) or its group.
     */
    public static void handleForwardHistory(Activity activity, ForwardHistory history, Callback callback, boolean select) {
        // Type 0 is a notebook entry; any other type is handled as a group.
        if (history.getType() == 0) {
            NoteBook book = NoteManager.getInstance(activity).getNoteBook(history.getId());
            // If the notebook has been deleted since it was recorded, a fresh NoteBook with cid
            // "-1", the root, takes its place, so the callback always gets a non-null folder.
            if (book == null) {
                book = new NoteBook();
                book.setCid("-1");
            }
            callback.onNoteBookSelected(book, select);
        } else {
            Group group = new Group();
            group.setId(history.getId());
            group.setName(history.getName());
            // Records the group in the history again before the callback runs.
            forwardToGroup(activity, group);
            callback.onGroupSelected(group, select);
        }
    }

    /**
     * The note goes to a group: the group joins the history of places. Posting in the group is
     * the group screens' job.
     */
    public static void forwardToGroup(Activity activity, Group group) {
        // Type 1 here falls into the non-zero branch of handleForwardHistory, which reads such
        // entries back as groups.
        new NoteBookRecorder().add(activity, 1, group.getId(), group.getName());
    }
}
