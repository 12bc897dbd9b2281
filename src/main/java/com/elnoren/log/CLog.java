/*
 * Sends debug messages to Logcat under one fixed tag; the private constructor prevents instances.
 */
package com.elnoren.log;

import android.util.Log;

/**
 * The app's log.
 */
public class CLog {
    private static final String TAG = "Elnoren";

    private CLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
