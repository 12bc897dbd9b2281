/*
 * Static helpers that open the named private preferences file on every call and read or write one
 * key. Writes use apply, so memory is updated at once and disk later. Getters return the default
 * when the key is missing.
 */
package com.elnoren.util;

import android.content.Context;

/**
 * Reads and writes one value of a named SharedPreferences file.
 */
public class PreferenceUtil {
    private PreferenceUtil() {
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        // Reading a key that was stored as another type throws ClassCastException instead of
        // returning the default.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String name, String key, String value) {
        // A null value removes the key.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void clear(Context context, String name) {
        // Empties the whole named file, not just one key.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
