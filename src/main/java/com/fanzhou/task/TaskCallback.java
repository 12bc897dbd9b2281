package com.fanzhou.task;

/**
 * Progress of a background task, reported on the main thread.
 */
public interface TaskCallback {
    void onPreExecute();

    void onPostExecute(Object result);

    void onUpdateProgress(Object progress);
}
