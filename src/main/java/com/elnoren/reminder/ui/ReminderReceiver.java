/*
 * Turns a reminder's alarm broadcast into a system notification. It looks the reminder up by id,
 * shows its title and text, and attaches a tap intent that carries the same id to
 * ReminderOpenActivity.
 */
package com.elnoren.reminder.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnoren.mobile.R;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.util.ReminderManager;

/**
 * A reminder's alarm: notifies the user; the notification opens ReminderOpenActivity.
 */
public class ReminderReceiver extends BroadcastReceiver {
    public static final String EXTRA_ID = "remindId";
    private static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(EXTRA_ID, 0);
        RemindBean bean = ReminderManager.getRemind(context, id);
        // An id not found in storage produces no notification.
        if (bean == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 8 and later need a channel; creating one that already exists again is
            // harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.reminder_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, ReminderOpenActivity.class).putExtra(EXTRA_ID, id);
        // The id doubles as request code, so each reminder keeps its own pending intent; newer
        // Android releases require a mutability flag such as FLAG_IMMUTABLE.
        builder.setSmallIcon(R.drawable.ic_resource_default)
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, (int) id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The same id, so a repeated alarm for one reminder replaces its notification instead of
        // stacking.
        manager.notify((int) id, builder.build());
    }
}
