/*
 * Copies the editor's title, content, attachment list and the EditorData itself onto a Note, then
 * stamps the update time. The note is only changed in memory; saving it is left to the caller.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

/**
 * Puts what the editor holds into the note: title, body, attachments, the editor data itself,
 * and the time of the change.
 */
public class NoteContentWriter {
    private static NoteContentWriter instance;

    /**
     * The context is not used; one instance is created on first call and kept for the life of the
     * process.
     */
    public static synchronized NoteContentWriter getInstance(Context context) {
        if (instance == null) {
            instance = new NoteContentWriter();
        }
        return instance;
    }

    public void write(Note note, EditorData editorData) {
        note.setTitle(editorData.getTitle());
        note.setContent(editorData.getContent());
        note.setEditorData(editorData);
        note.setAttachment(editorData.getAttachmentList());
        note.setUpdateTime(System.currentTimeMillis());
        // A createTime of 0 marks a note never written before; it then gets the same stamp as
        // updateTime, so a first write at time 1000 sets both to 1000.
        if (note.getCreateTime() == 0) {
            note.setCreateTime(note.getUpdateTime());
        }
    }
}
