/*
 * Queries the current account's app list through the dao and reports each row to a TaskCallback as
 * progress before delivering the whole list. doInBackground reads the rows through the dao,
 * publishing each AppInfo. onProgressUpdate forwards each one unless the task was cancelled.
 * onPostExecute hands over the list, then drops the context and the callback. setDao must be
 * called before execute, and setCallback must be called first if onPreExecute should reach the
 * listener.
 */
package com.elnoren.mobile.app;

import android.content.Context;

import com.elnoren.mobile.app.dao.AppInfoDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.task.TaskCallback;

import java.util.List;

public class AppInfoLoadTask extends MyAsyncTask<Integer, AppInfo, List<AppInfo>> {
	private static final String TAG = "c";
	protected Context context;
	protected AppInfoDao dao;
	protected TaskCallback listener;
	private boolean includeHidden = false;

	public AppInfoLoadTask(Context context) {
		this.context = context;
	}

	protected List<AppInfo> loadAppInfos(Integer... types) {
		// A null or empty argument array yields null, and the dao is not queried at all.
		if (types == null || types.length == 0) {
			return null;
		}

		int[] pRequired = new int[types.length];
		for (int i = 0; i < types.length; i++) {
			pRequired[i] = types[i];
		}
		Account acct = AccountManager.getInstance().getAccount();
		List<AppInfo> appInfos = dao.queryAppInfos(acct.getUid(), acct.getFid(), includeHidden);
		if (appInfos != null && !appInfos.isEmpty()) {
			for (AppInfo appInfo : appInfos) {
				// A cancel stops the per-row reporting, but the whole queried list is still
				// returned as the result.
				if (isCancelled()) {
					return appInfos;
				}
				publishProgress(appInfo);
			}
		}
		return appInfos;
	}

	protected void notifyItemLoaded(AppInfo... appInfos) {
		if (isCancelled()) {
			return;
		}
		AppInfo appInfo = appInfos[0];
		if (listener != null) {
			listener.onUpdateProgress(appInfo);
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(AppInfo... values) {
		notifyItemLoaded(values);
	}

	@Override
	protected List<AppInfo> doInBackground(Integer... params) {
		return loadAppInfos(params);
	}

	@Override
	protected void onPostExecute(List<AppInfo> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// Both references are cleared after delivery, so the finished task no longer holds the
		// context or the listener.
		context = null;
		listener = null;
	}

	@Override
	public void setCallback(TaskCallback listener) {
		this.listener = listener;
	}

	public void setDao(AppInfoDao dao) {
		this.dao = dao;
	}

	public void setIncludeHidden(boolean hidden) {
		this.includeHidden = hidden;
	}
}
