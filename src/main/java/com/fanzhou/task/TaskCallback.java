/*
 * Callbacks for task progress; only onPostExecute must be implemented.
 */
package com.fanzhou.task;

/**
 * 异步任务的回调。
 */
public interface TaskCallback {
	default void onPreExecute() {
	}

	void onPostExecute(Object result);

	default void onUpdateProgress(Object progress) {
	}
}
