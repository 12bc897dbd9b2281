/*
 * Carries the changed note and whether it was newly written, as two fixed values that listeners
 * read through getters.
 */
package com.elnoren.mobile.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * Posted on the EventBus when a note was written (isNew) or changed.
 */
public class NoteChangedEvent {
    private final NoteInfo noteInfo;
    private final boolean isNew;

    public NoteChangedEvent(NoteInfo noteInfo, boolean isNew) {
        this.noteInfo = noteInfo;
        this.isNew = isNew;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean isNew() {
        return isNew;
    }
}
