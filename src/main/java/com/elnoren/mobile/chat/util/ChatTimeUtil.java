/*
 * Both methods choose a pattern by whether the time falls on the device's current day and format
 * it in the default locale.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times of messages: today as hours and minutes, else as a date.
 */
public class ChatTimeUtil {
    public static String formatListTime(long time, Context context) {
        // A time from an earlier day shows only month and day, so the year is left out of the list
        // view.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatTime(long time, Context context) {
        // Other days get the full year, date and time of day.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
