/*
 * Both callbacks are empty, so subclasses override only what they need.
 */
package com.fanzhou.task;

/**
 * Told before a task starts and given its result after it ends, both on the main thread.
 */
public class AsyncTaskListener {
    public void onPreExecute() {
    }

    public void onPostExecute(Object result) {
    }
}
