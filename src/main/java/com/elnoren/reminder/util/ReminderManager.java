/*
 * Stores all reminders as one JSON list in private preferences and sets a wake-up alarm for each;
 * ReminderReceiver and ReminderOpenActivity read them back by id. Every change loads the whole
 * list, edits it and saves it back. The synchronized methods keep those load-and-save cycles from
 * interleaving. The static callback must be set by the app before taps can open anything.
 */
package com.elnoren.reminder.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.callback.ReminderCallback;
import com.elnoren.reminder.ui.ReminderReceiver;
import com.fanzhou.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders the user set: kept in preferences, each with an alarm at its time. When one fires
 * the user is notified; a tap hands it to the app's ReminderCallback.
 */
public class ReminderManager {
    private static final String PREFS = "reminders";
    private static final String KEY_LIST = "list";
    /**
     * Held statically for the process; while it is null, open does nothing.
     */
    private static ReminderCallback callback;

    public static void setCallback(ReminderCallback reminderCallback) {
        callback = reminderCallback;
    }

    public static ReminderCallback getCallback() {
        return callback;
    }

    /**
     * Stores and schedules the reminders, each opening attachJson; gives back the same instances
     * with their new ids.
     */
    public static synchronized List<RemindBean> createReminds(Context context, List<RemindBean> reminds, String attachJson) {
        List<RemindBean> all = load(context);
        // Ids continue after the highest stored one: stored 2 and 5 give two new reminders 6 and
        // 7, and an empty store starts at 1.
        long nextId = 1;
        for (RemindBean bean : all) {
            nextId = Math.max(nextId, bean.getId() + 1);
        }
        for (RemindBean bean : reminds) {
            bean.setId(nextId++);
            bean.setAttachJson(attachJson);
            all.add(bean);
            // The passed beans are changed in place and scheduled before the list is saved.
            schedule(context, bean);
        }
        save(context, all);
        return reminds;
    }

    /**
     * Points the reminders created at creatTime at a new attachment.
     */
    public static synchronized void updateRemind(Context context, Long creatTime, String attachJson) {
        List<RemindBean> all = load(context);
        for (RemindBean bean : all) {
            // A null creatTime matches nothing, yet the unchanged list is still saved back.
            if (creatTime != null && bean.getCreatTime() == creatTime) {
                bean.setAttachJson(attachJson);
            }
        }
        save(context, all);
    }

    public static synchronized RemindBean getRemind(Context context, long id) {
        // Reads and parses the whole list on every lookup.
        for (RemindBean bean : load(context)) {
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Hands a tapped reminder to the callback: its attachment, live or chat link, else the
     * reminder itself.
     */
    public static void open(Context context, RemindBean bean) {
        if (callback == null || bean == null) {
            return;
        }
        // The first non-null field decides: attachment before live before chat link.
        if (bean.getAttachJson() != null) {
            callback.openAttachment(context, bean.getAttachJson());
        } else if (bean.getLiveJson() != null) {
            callback.openLive(context, bean.getLiveJson());
        } else if (bean.getChatLink() != null) {
            callback.openChatLink(context, bean.getChatLink());
        } else {
            callback.openReminder(context, bean);
        }
    }

    private static void schedule(Context context, RemindBean bean) {
        Intent intent = new Intent(context, ReminderReceiver.class).putExtra(ReminderReceiver.EXTRA_ID, bean.getId());
        // The request code is the id cast to int, so reminders keep separate alarms and scheduling
        // an id again replaces its own alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, (int) bean.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() lets the system batch and delay the alarm on recent Android releases.
        alarms.set(AlarmManager.RTC_WAKEUP, bean.getRemindTime(), pending);
    }

    private static List<RemindBean> load(Context context) {
        String json = prefs(context).getString(KEY_LIST, null);
        // A missing key gives an empty list, and so does JSON that parses to null.
        List<RemindBean> list = json == null ? null
                : GsonProvider.getGson().<List<RemindBean>>fromJson(json, new TypeToken<List<RemindBean>>() {
                }.getType());
        return list != null ? list : new ArrayList<RemindBean>();
    }

    private static void save(Context context, List<RemindBean> list) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the next load sees the change.
        prefs(context).edit().putString(KEY_LIST, GsonProvider.getGson().toJson(list)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Always the application context's preferences, whatever context the caller passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
