/*
 * Holds the deleted Note, fixed at construction, for listeners to read.
 */
package com.elnoren.mobile.note.event;

import com.elnoren.mobile.note.Note;

/**
 * Posted on the EventBus when the user deletes a note.
 */
public class NoteDeletedEvent {
    private final Note note;

    public NoteDeletedEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
