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
	private static final String MOBILE = "https://mobile.elnoren.com/";
	private static final String SSO = "https://sso.study.example/";

	/** @param operate 1 shows the user's invite code and QR code, 0 withdraws both */
	public static String getQrcodeSwitchUrl(String uid, int operate) {
		return MOBILE + "api/user/qrcode?uid=" + Uri.encode(uid) + "&operate=" + operate;
	}

	public static String getUserProfileUrl(String uid) {
		return MOBILE + "api/user/profile?uid=" + Uri.encode(uid);
	}

	public static String getRedTagUrl(String puid, String version) {
		return MOBILE + "api/redtag?puid=" + Uri.encode(puid) + "&version=" + Uri.encode(version);
	}

	public static String getLatestVersionUrl() {
		return MOBILE + "api/app/version";
	}

	public static String getFlowerKindsUrl() {
		return MOBILE + "api/flower/kinds";
	}

	public static String getUserFlowersUrl(String uid, String toUid, String courseId) {
		return MOBILE + "api/flower/user?uid=" + Uri.encode(uid) + "&touid=" + Uri.encode(toUid)
				+ "&courseid=" + Uri.encode(courseId);
	}

	/** Posted to with the form fields oldpassword (when changing one) and password. */
	public static String getSetPasswordUrl() {
		return SSO + "sso/password";
	}

	public static String getFaqUrl() {
		return MOBILE + "help/faq.html";
	}

	public static String getHelpUrl() {
		return MOBILE + "help/guide.html";
	}

	public static String getPurseUrl() {
		return MOBILE + "purse/index.html";
	}
	public static final String LIVE_HOST = "https://live.elnoren.com/";

	public static String getLiveReplayUrl(String streamName) {
		return LIVE_HOST + "replay?streamName=" + Uri.encode(streamName);
	}
}
