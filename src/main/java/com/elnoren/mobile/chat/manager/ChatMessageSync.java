/*
 * An eager singleton whose started flag guards sync, so no pull happens before start. Each sync
 * asks ChatManager2 for the conversation list and, on success, replaces ConversationManager's map.
 * Errors, including having no open session, are dropped, so the next sync serves as the retry.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.core.AppContexts;
import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.EMValueCallBack;

import java.util.List;

/**
 * Keeps the user's conversations in step with the server while the process runs: once started
 * and once the chat session is open (whichever comes last), and again each time a conversation's
 * messages are read (after a message is sent, too), it pulls them with their unread counts into
 * {@link ConversationManager}.
 */
public class ChatMessageSync {
    private static final ChatMessageSync INSTANCE = new ChatMessageSync();

    /**
     * volatile because start and sync may be called on different threads.
     */
    private volatile boolean started;

    private ChatMessageSync() {
    }

    public static ChatMessageSync getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
        // If no session is open yet, this pull fails silently; a successful login in ChatManager2
        // calls sync again.
        sync();
    }

    /**
     * Pulls the conversations if started; {@link ChatManager2} calls it when its session opens,
     * the chat screen when it has read a conversation's messages.
     */
    public void sync() {
        if (!started) {
            return;
        }
        final Context context = AppContexts.getContext();
        ChatManager2.getInstance(context).loadConversations(new EMValueCallBack<List<ConversationInfo>>() {
            @Override
            public void onSuccess(List<ConversationInfo> conversations) {
                ConversationManager.getInstance(context).setConversations(conversations);
            }

            @Override
            public void onError(int code, String error) {
            }
        });
    }
}
