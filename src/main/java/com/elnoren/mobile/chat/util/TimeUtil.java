/*
 * Formats an epoch-millisecond time as a "yyyy-MM-dd HH:mm" string in the default locale and time
 * zone.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for the screens.
 */
public class TimeUtil {
    public static String formatTime(long time, Context context) {
        // A new formatter per call keeps callers from sharing a SimpleDateFormat, which is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
