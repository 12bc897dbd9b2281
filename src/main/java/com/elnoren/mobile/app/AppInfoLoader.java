/*
 * Fetches the current account's app list from the server and reconciles the local AppInfoDao cache
 * against it. loadAppInfos chains the steps: a server fetch into a fresh list, a cache read, and
 * then, only when the server reported success, syncAppInfos followed by a second cache read.
 * Reconciling updates changed rows while keeping their stored order. It drops rows the server no
 * longer lists, subject to the guest and subscription checks, and inserts new ones. The changed
 * flag is instance state, set by the last successful sync and read through getChanged.
 */
package com.elnoren.mobile.app;

import android.content.Context;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.app.dao.AppInfoDao;
import com.elnoren.mobile.rss.dao.RssSubscriptionManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.util.UserAgentHolder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AppInfoLoader {
	
	private boolean changed = false;
	
	public List<AppInfo> loadAppInfos(Context context) {
		// Passes "0" as bspIndex, which selects both the request URL and the AppInfoDao instance.
		return loadAppInfos(context, "0");
	}

	/**
	 * When the server answers with result 1, cached rows are reconciled against its list and the
	 * reconciled cache is returned; otherwise the cache as it was. getChanged tells whether
	 * anything was written.
	 */
	public List<AppInfo> loadAppInfos(Context context, String bspIndex) {
		//从网络获取数据
		List<AppInfo> recentApps = new ArrayList<AppInfo>();
		// The network fetch runs before the cache read. A null response leaves recentApps empty
		// and the result 0.
		int result = fetchAppsFromServer(context, recentApps, bspIndex);

		//加载缓存列表
		Account acct = AccountManager.getInstance().getAccount();
		List<AppInfo> cachedApps = loadCachedAppInfos(context, acct.getFid(), acct.getUid(), bspIndex);

		//同步数据
		if (result != 1) {
			// On a failed fetch, changed is not reset, so getChanged still reports the outcome of
			// the previous successful call.
			return cachedApps;
		} else {
			changed = syncAppInfos(context, recentApps, cachedApps, bspIndex);
			// The cache is read again because syncAppInfos has written to the database, which
			// makes the first list stale.
			return loadCachedAppInfos(context, acct.getFid(), acct.getUid(), bspIndex);
		}
	}
	
	public int fetchAppsFromServer(Context context, List<AppInfo> recentApps, String bspIndex) {
		String res = UserAgentHolder.httpGet(NoteUrls.getAppListUrl(context, bspIndex));
		int result = parseAppInfos(res, recentApps);
		return result;
	}

	public List<AppInfo> loadCachedAppInfos(Context context, String fid, String uid, String bspIndex) {
		AppInfoDao dao = AppInfoDao.getInstance(context, bspIndex);
		List<AppInfo> appInfos = dao.getAppInfos(uid, fid);
		return appInfos;
	}

	public static int parseAppInfos(String result, List<AppInfo> recentApps) {
		if (result == null) {
			return 0;
		}
		int res = 0;
		try {
			JSONObject resJson = NBSJSONObjectInstrumentation.init(result);
			res = resJson.optInt("result");
			// Only result 1 fills recentApps. Any other value, such as 0, is returned with the
			// list untouched, and a missing "result" key reads as 0 through optInt.
			if (res == 1) {
				JSONArray arr = resJson.optJSONArray("msg");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject appJson = arr.optJSONObject(i);
						if (appJson != null) {
							// Null array entries and items for which AppInfoParser returns null
							// are skipped, so recentApps can end up shorter than msg.
							AppInfo app = AppInfoParser.parse(appJson);
							if (app != null) {
								recentApps.add(app);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Consumes recentApps: matched entries are removed as they are found, and the leftovers are
	 * inserted and then cleared.
	 */
	private boolean syncAppInfos(Context context, List<AppInfo> recentApps, List<AppInfo> cachedApps, String bspIndex) {
		boolean changed = false;
		Account acct = AccountManager.getInstance().getAccount();
		AppInfoDao dao = AppInfoDao.getInstance(context, bspIndex);
		//检查已经存在的应用情况
		for (int k = 0, len = cachedApps.size(); k < len; k++) {
			AppInfo cachedApp = cachedApps.get(k);

			boolean needRemoved = true;
			for (int i = 0; i < recentApps.size(); i++) {
				AppInfo recentApp = recentApps.get(i);
				if (cachedApp.getAid().equals(recentApp.getAid())) {
					needRemoved = false;

					// Rows match by aid. The server copy is written only when AppInfo.equals
					// reports a difference. Before the write it is stamped with the account's uid
					// and fid and with the order already stored for that aid, so the local order
					// is kept.
					if (!recentApp.equals(cachedApp)) {
						recentApp.setOwner(acct.getUid());
						recentApp.setUnitId(acct.getFid());
						recentApp.setOrder(dao.getAppInfo(cachedApp.getAid(), acct.getUid(), acct.getFid()).getOrder());
						dao.update(recentApp);
						changed = true;
					}

					// Removal is followed at once by break, so the index loop never continues over
					// the shifted list. Whatever remains afterwards are apps absent from the
					// cache.
					recentApps.remove(i);
					break;
				}
			}
			if (needRemoved) {
				// A guest drops only cached rows whose focus is 1, while other accounts drop every
				// row the server no longer lists. The row is deleted only when
				// updateRssSubscription returns false, but changed is set either way.
				if (!AccountManager.getInstance().isGuest() || cachedApp.getFocus() == 1) {
					boolean result = updateRssSubscription(context, cachedApp.getAid(), null, acct.getUid(), 1, 0);
					if (!result) {
						dao.delete(cachedApp.getAid(), acct.getUid(), acct.getFid());
					}
					changed = true;
				}
			}
		}
		//对于本地尚不存在的应用， 写入数据库
		if (recentApps.size() > 0) {
			for (AppInfo recentApp : recentApps) {
				// Passes type 2 here, against type 1 for removals above. When the call returns
				// false, the app is inserted under the current account unless a row with the same
				// aid, owner and unit already exists.
				boolean result = updateRssSubscription(context, recentApp.getAid(), null, acct.getUid(), 2, 0);
				if (!result) {
					recentApp.setOwner(acct.getUid());
					recentApp.setUnitId(acct.getFid());
					if (!dao.exists(recentApp.getAid(), recentApp.getOwner(), recentApp.getUnitId())) {
						dao.insert(recentApp);
					}
				}
			}
			recentApps.clear();
			changed = true;
		}
		return changed;
	}
	
    private boolean updateRssSubscription(Context ctx, String aid, String url, String owner, int type, int order) {
    	// Forwards aid, owner and type to the RssSubscriptionManager bound to the application
    	// context.
    	return RssSubscriptionManager.getInstance(ctx.getApplicationContext()).updateSubscription(aid, owner, type);
    }

	public boolean getChanged() {
		return changed;
	}
	
}
