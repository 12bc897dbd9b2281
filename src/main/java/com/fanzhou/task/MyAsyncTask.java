/*
 * Base class that gives an AsyncTask a settable TaskCallback; subclasses decide when to call it.
 */
package com.fanzhou.task;

import android.os.AsyncTask;

/**
 * 带回调的异步任务：doInBackground 在后台线程运行，其余在主线程。
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected TaskCallback callback;

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}
}
