/*
 * Lets the host app decide how a tapped reminder opens; ReminderManager.open calls one of these
 * per tap.
 */
package com.elnoren.reminder.callback;

import android.content.Context;

import com.elnoren.reminder.bean.RemindBean;

/**
 * What the app opens when the user taps a fired reminder; registered with ReminderManager.
 */
public interface ReminderCallback {
    void openAttachment(Context context, String attachmentJson);

    /**
     * Used only when the reminder has no attachment, live or chat link.
     */
    void openReminder(Context context, RemindBean remind);

    void openLive(Context context, String liveJson);

    void openChatLink(Context context, String url);
}
