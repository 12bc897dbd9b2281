/*
 * Holds a single fixed flag choosing between saving the note and saving a draft.
 */
package com.elnoren.mobile.note.event;

/**
 * Asks the voice recorder to stop: save true goes on to save the note, false saves a draft.
 */
public class StopRecordingEvent {
    private final boolean save;

    public StopRecordingEvent(boolean save) {
        this.save = save;
    }

    public boolean isSave() {
        return save;
    }
}
