/*
 * Starts ChattingActivity with the customer service account, passing the service id as the chat id
 * together with a title.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;

/**
 * Opens the conversation with the online customer service.
 */
public class ServiceChatHelper {
    /**
     * Only static helpers here, so no instances are made.
     */
    private ServiceChatHelper() {
    }

    /**
     * @param serviceId the service's chat id
     * @param key       the service's key; the conversation is found by the id alone
     * @param title     the conversation's title, or null for the default
     */
    public static void openChat(Context context, String serviceId, String key, String title) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_CHAT_ID, serviceId);
        // A null title falls back to the fixed default title.
        intent.putExtra(ChattingActivity.EXTRA_TITLE, title == null ? "在线客服" : title);
        context.startActivity(intent);
    }
}
