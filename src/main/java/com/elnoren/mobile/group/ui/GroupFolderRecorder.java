/*
 * A NoteBookRecorder that overrides only key(), so its folder history is stored under its own
 * name, apart from the notes' history.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.note.dao.NoteBookRecorder;

/**
 * Remembers the folders the user last posted into from a group, like NoteBookRecorder does for
 * notes.
 */
public class GroupFolderRecorder extends NoteBookRecorder {
    @Override
    protected String key() {
        return "group_folder_history";
    }
}
