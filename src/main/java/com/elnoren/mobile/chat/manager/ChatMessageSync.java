package com.elnoren.mobile.chat.manager;

/**
 * Keeps chat messages in step with the server while the process runs.
 */
public class ChatMessageSync {
    private static final ChatMessageSync INSTANCE = new ChatMessageSync();

    private volatile boolean started;

    private ChatMessageSync() {
    }

    public static ChatMessageSync getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }
}
