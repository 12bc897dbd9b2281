/*
 * Keeps one unread counter per int type in preferences, under a key built from the type; type 3,
 * for example, is stored under unread_3. A missing count reads as 0.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.util.PrefUtil;

/**
 * Unread counts by type (3 = notices), kept in the settings.
 */
public class ChatManager {
    private final Context context;

    public ChatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getUnreadCount(int type) {
        return PrefUtil.getInt(context, "unread_" + type, 0);
    }

    public void setUnreadCount(int type, int count) {
        PrefUtil.putInt(context, "unread_" + type, count);
    }

    /** Lowers the unread count of {@code type} by {@code count}, not below 0. */
    public void reduceUnreadCount(int type, int count) {
        // Clamps at zero: reducing 2 unread by 5 stores 0, not -3.
        setUnreadCount(type, Math.max(0, getUnreadCount(type) - count));
    }
}
