/*
 * Queries a look-state URL on a background thread. When the reply has status 1 and islook 1, it
 * refreshes resources through ResourceUtils on the handler's thread. The two check methods differ
 * only in the URL they format.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.os.Handler;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.resource.ResourceUtils;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.UserAgentHolder;

import org.json.JSONObject;

public class LookStatusChecker {

	private Context appContext;
	private Handler handler;

	public LookStatusChecker(Context context) {
		// The Handler binds to the constructing thread's looper, so refreshes run there; the
		// checker keeps the application context rather than the context passed in.
		handler = new Handler();
		appContext = context.getApplicationContext();
	}

	public void checkLookState(String classId, String ifopencid) {
		final String url = String.format(FanyaUrls.getLookStateUrl(), classId, ifopencid);
		// Each call starts its own thread with no de-duplication, so repeated calls send parallel
		// requests; a blank reply or any exception ends the check silently.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = UserAgentHolder.getString(url);
					if (StringUtil.isBlank(json)) {
						return;
					}
					JSONObject object = new JSONObject(json);
					int status = object.optInt("status");
					int islook = object.optInt("islook");
					if (status == 1 && islook == 1) {
						handler.post(new Runnable() { // 刷新资源
									@Override
									public void run() {
										ResourceUtils.getInstance().refresh(appContext);
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void checkLookStateById(String fid, int id) {
		final String url = String.format(FanyaUrls.getLookStateByIdUrl(), fid, id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = "";
				try {
					json = UserAgentHolder.getString(url);
					if (StringUtil.isBlank(json)) {
						return;
					}
					JSONObject object = new JSONObject(json);
					int status = object.optInt("status");
					int islook = object.optInt("islook");
					if (status == 1 && islook == 1) {
						handler.post(new Runnable() { // 刷新资源
									@Override
									public void run() {
										ResourceUtils.getInstance().refresh(appContext);
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
