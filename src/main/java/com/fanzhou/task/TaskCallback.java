package com.fanzhou.task;

/**
 * 异步任务的回调。
 */
public interface TaskCallback {
	void onPreExecute();

	void onPostExecute(Object result);

	void onUpdateProgress(Object progress);
}
