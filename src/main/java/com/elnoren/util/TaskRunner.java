/*
 * Runs tasks on the calling thread and swallows every Throwable, Errors included, after logging it
 * as a warning.
 */
package com.elnoren.util;

import android.util.Log;

/**
 * Runs tasks on the calling thread; a throwable is logged and does not reach the caller.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";

    private TaskRunner() {
    }

    public static void execute(Task task) {
        try {
            task.run();
        } catch (Throwable e) {
            Log.w(TAG, e);
        }
    }

    /**
     * @return what the task gives, or {@code defaultValue} when it throws
     */
    public static <T> T execute(T defaultValue, ResultTask<T> task) {
        try {
            return task.run();
        } catch (Throwable e) {
            Log.w(TAG, e);
            // Callers pass null or a fallback here; a failed JSON parse with null as the default
            // gives null.
            return defaultValue;
        }
    }
}
