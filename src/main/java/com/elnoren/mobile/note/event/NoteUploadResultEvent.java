/*
 * Pairs a note id with the upload's result object, which listeners cast to the server's TData
 * themselves.
 */
package com.elnoren.mobile.note.event;

/**
 * Posted on the EventBus when a note's upload ended: the server's TData, or null.
 */
public class NoteUploadResultEvent {
    private final String noteId;
    private final Object result;

    public NoteUploadResultEvent(String noteId, Object result) {
        this.noteId = noteId;
        this.result = result;
    }

    public String getNoteId() {
        return noteId;
    }

    public Object getResult() {
        return result;
    }
}
