/*
 * An immutable event that carries only the Context passed to it when a retry is requested.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

/**
 * "重新拨打" on an interrupted call: the conversation calls again.
 */
public class ChatCallRetryEvent {
    private final Context context;

    public ChatCallRetryEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
