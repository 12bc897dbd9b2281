/*
 * A process-wide map from conversation id to ConversationInfo, replaced as a whole on each sync or
 * logout and looked up by id.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's chat conversations by chat id, as the chat store keeps them.
 */
public class ConversationManager {
    private static ConversationManager instance;
    private final Map<String, ConversationInfo> conversations = new HashMap<>();

    public static synchronized ConversationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    /** Replaces the conversations with those the chat server gave (main thread). */
    public void setConversations(List<ConversationInfo> list) {
        // Clears and then refills, so conversations missing from the new list disappear. When an
        // id appears twice, the later entry wins.
        conversations.clear();
        for (ConversationInfo conversation : list) {
            conversations.put(conversation.getId(), conversation);
        }
    }

    /** The conversation, or null when the chat has none yet. */
    public ConversationInfo getConversation(String chatId) {
        // Returns null when the id was not in the last list set, including after logout has
        // emptied the map.
        return conversations.get(chatId);
    }
}
