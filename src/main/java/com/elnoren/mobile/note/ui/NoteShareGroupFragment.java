/*
 * Fills in NoteSharePickFragment's hooks for groups: the title, the server URL, Group[] as the
 * parse type, the result key, and matching by id.
 */
package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

/**
 * Picks the groups to share a note to, from the server's list; those in "selectedGroupItems" come
 * checked. The result carries the pick as "selectedGroupItems".
 */
public class NoteShareGroupFragment extends NoteSharePickFragment<Group> {
    @Override
    int titleRes() {
        return R.string.pcenter_notes_share_to_group;
    }

    @Override
    String listUrl() {
        return NoteUrls.getShareGroupsUrl();
    }

    @Override
    Class<Group[]> arrayType() {
        return Group[].class;
    }

    @Override
    String extraKey() {
        // ShowNoteActivity reads this key to collect the chosen group ids.
        return "selectedGroupItems";
    }

    @Override
    String nameOf(Group group) {
        return group.getName();
    }

    @Override
    boolean isSame(Group group, Group other) {
        // A group with a null id never matches, so it is never pre-checked.
        return group.getId() != null && group.getId().equals(other.getId());
    }
}
