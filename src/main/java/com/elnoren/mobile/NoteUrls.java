package com.elnoren.mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * 服务器地址。
 */
public class NoteUrls {
	private static final String APP_HOST = "https://mobile.elnoren.com";

	/**
	 * 当前账号所在单位的应用列表。
	 */
	public static String getAppListUrl(Context context, String bspIndex) {
		Account account = AccountManager.getInstance().getAccount();
		return Uri.parse(APP_HOST + "/apis/app/getAppList").buildUpon()
				.appendQueryParameter("uid", account.getUid())
				.appendQueryParameter("fid", account.getFid())
				.appendQueryParameter("bspIndex", bspIndex)
				.build().toString();
	}
	private static final String HOME_HOST = "https://home.portal.example/";

	private NoteUrls() {
	}

	public static String getHomeUrl() {
		return HOME_HOST + "home/index";
	}

	public static String getCourseUrl() {
		return HOME_HOST + "course/list";
	}
}
