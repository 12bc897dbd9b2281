/*
 * Stores one timestamp of the last subscription change in the "rssSettings" preferences and
 * returns 0 when none was ever saved. Both methods open the file on each call and keep no state.
 */
package com.elnoren.mobile.rss.data;

import android.content.Context;

/**
 * When the user's subscriptions last changed (0: seen since), so pages showing them reload.
 */
public class RssSettings {
    private static final String NAME = "rssSettings";
    private static final String KEY_MODIFIED_TIME = "modifiedTime";

    private RssSettings() {
    }

    public static long getModifiedTime(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(KEY_MODIFIED_TIME, 0L);
    }

    public static void setModifiedTime(Context context, long time) {
        // apply writes in the background, but getModifiedTime sees the new value at once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(KEY_MODIFIED_TIME, time).apply();
    }
}
