/*
 * Saves one AppInfo under the current account through the given dao, inserting it only if no row
 * with the same aid, uid and fid exists. It then notifies the callback with a null result. Only
 * the first argument passed to execute is used, and a null one skips the save.
 */
package com.elnoren.mobile.app;

import android.content.Context;

import com.elnoren.mobile.app.dao.AppInfoDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.task.TaskCallback;

public class AppInfoSaveTask extends MyAsyncTask<AppInfo, Void, Void> {

    private AppInfoDao dao;
    private TaskCallback listener;
    private Context context;

	public AppInfoSaveTask(Context context, AppInfoDao dao) {
        this.context = context;
		this.dao = dao;
	}

    protected Void saveAppInfo(AppInfo... appInfos) {
    	AppInfo appInfo = appInfos[0];
    	if(appInfo == null){
    		return null;
    	}
		Account acct = AccountManager.getInstance().getAccount();
		// The caller's object is changed in place: owner and unit are overwritten with the
		// account's uid and fid before the existence check uses them.
		appInfo.setOwner(acct.getUid());
		appInfo.setUnitId(acct.getFid());
		if (!dao.exists(appInfo.getAid(), acct.getUid(), acct.getFid())) {
			dao.insert(appInfo);
		}
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(AppInfo... params) {
        return saveAppInfo(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }

        context = null;
        listener = null;
    }

    @Override
    public void setCallback(TaskCallback listener) {
        this.listener = listener;
    }
}
