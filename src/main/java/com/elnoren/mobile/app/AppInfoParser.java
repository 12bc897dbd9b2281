/*
 * 把服务器应用列表里的一个 JSON 对象变成 AppInfo，不设 owner 和 unitId。
 */
package com.elnoren.mobile.app;

import org.json.JSONObject;

/**
 * 解析服务器应用列表中的一项。
 */
public class AppInfoParser {

	/**
	 * @return 没有 aid 时为 null
	 */
	public static AppInfo parse(JSONObject json) {
		String aid = json.optString("aid");
		// optString returns "" when the key is missing, so an entry without an aid is skipped by
		// returning null.
		if (aid.length() == 0) {
			return null;
		}
		AppInfo app = new AppInfo();
		app.setAid(aid);
		app.setName(json.optString("appname"));
		app.setLogoUrl(json.optString("logopath"));
		app.setAppUrl(json.optString("appurl"));
		// optInt gives 0 for missing or non-numeric values.
		app.setFocus(json.optInt("focus"));
		app.setOrder(json.optInt("order"));
		app.setHidden(json.optInt("hidden"));
		return app;
	}
}
