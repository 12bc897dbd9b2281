/*
 * An immutable event carrying a Context and, in description, the text to put back into the input.
 * It has no setters.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

/**
 * "重新编辑" on a recalled or refused message: its text goes back into the input.
 */
public class RevokeEditEvent {
    private final Context context;
    private final String description;

    public RevokeEditEvent(Context context, String description) {
        this.context = context;
        this.description = description;
    }

    public Context getContext() {
        return context;
    }

    public String getDescription() {
        return description;
    }
}
