/*
 * Empty implementation; subclasses override just the methods they need.
 */
package com.fanzhou.task;

/**
 * A TaskCallback that ignores everything; override what is needed.
 */
public class TaskCallbackAdapter implements TaskCallback {
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Object result) {
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }
}
