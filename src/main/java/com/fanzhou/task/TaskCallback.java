package com.fanzhou.task;

/**
 * Given a task's result on the main thread.
 */
public interface TaskCallback {
    default void onPreExecute() {
    }

    void onPostExecute(Object result);
}
