/*
 * Static helpers for the silent clock-in flow. They cover settings in the punch preferences file,
 * Wi-Fi and location readiness checks, formatting of the values sent with a record, and the sign
 * string. Wi-Fi data flows from getWifiInfo to getWifiName and getWifiMac, which turn missing
 * values into empty strings. isPunching and isRequesting are shared mutable statics with no
 * locking.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.AppConfig;
import com.fanzhou.util.UserAgentHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 静默签到的设置、状态和签名。
 */
public class PunchUtil {
	private static final String PREFS = "punch";
	private static final String KEY_AUTO_PUNCH = "autoPunch";
	/**
	 * This prefix is joined with a puid, giving one stored time per user.
	 */
	private static final String KEY_PUNCH_TIME = "punchTime_";
	/** 没有定位权限时系统给出的 BSSID */
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";

	/** 正在签到（已开始取 Wifi 或定位） */
	public static boolean isPunching;
	/** 正在请求签到记录 */
	public static boolean isRequesting;

	/**
	 * @return [设备代号, 厂商, 型号]：签到地点代号和名称"厂商(型号)"
	 */
	public static String[] getPunchInfo() {
		return new String[]{Build.DEVICE, Build.MANUFACTURER, Build.MODEL};
	}

	/**
	 * 登录用户默认开启自动签到。
	 */
	public static boolean isAutoPunchEnabled(Context context) {
		// Guests are always off; a signed-in user with no stored choice is on.
		return !AccountManager.getInstance().isGuest()
				&& context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_PUNCH, true);
	}

	public static boolean isNetworkAvailable(Context context) {
		return UserAgentHolder.isNetworkConnected(context);
	}

	/**
	 * Android 9 起读取 Wifi 的 MAC 需要定位权限。
	 */
	public static boolean isPunchAllowed(Context context) {
		return !PunchLocationHelper.getInstance(context).lacksLocationPermission(context);
	}

	/**
	 * 连着一个能读到 MAC 的 Wifi。
	 */
	public static boolean isWifiPunchAvailable(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null || !wifiManager.isWifiEnabled()) {
			return false;
		}
		String mac = getWifiMac(getWifiInfo(context));
		// getWifiMac lowercases the address, so the hidden value compares equal whatever case the
		// system uses. An empty MAC also fails.
		return mac.length() > 0 && !HIDDEN_MAC.equals(mac);
	}

	public static boolean isLocationPunchAvailable(Context context) {
		return PunchLocationHelper.getInstance(context).isLocationReady();
	}

	/**
	 * 定位成功（GPS 或网络定位）且有坐标。
	 */
	public static boolean isLocationValid(BDLocation location) {
		if (location == null) {
			return false;
		}
		int type = location.getLocType();
		// Only GPS and network fixes count; every other location type is rejected.
		if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
			return false;
		}
		// A fix within 1e-6 degrees of 0,0 is treated as having no coordinate. Either axis being
		// non-zero passes.
		return Math.abs(location.getLatitude()) > 1e-6 || Math.abs(location.getLongitude()) > 1e-6;
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static String formatDate(long time) {
		// A new formatter is made on each call and uses the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	public static String getSignKey() {
		return AppConfig.PUNCH_SIGN_KEY;
	}

	public static PunchWifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		// With no WifiManager or no connection info, the result is a PunchWifiInfo of nulls, which
		// the getters below turn into empty strings.
		return info == null ? new PunchWifiInfo(null, null) : new PunchWifiInfo(info.getSSID(), info.getBSSID());
	}

	/**
	 * @return 去掉引号的 SSID，没有时为 ""
	 */
	public static String getWifiName(PunchWifiInfo info) {
		String ssid = info.getSsid();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return "";
		}
		// The system may wrap the SSID in quotes, so a quoted Office becomes Office. The length >
		// 1 check keeps a lone quote from reaching substring(1, 0).
		return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
	}

	/**
	 * @return 小写的 MAC，没有时为 ""
	 */
	public static String getWifiMac(PunchWifiInfo info) {
		return info.getMac() == null ? "" : info.getMac().toLowerCase(Locale.US);
	}

	public static String getAddress(BDLocation location) {
		return location == null || location.getAddrStr() == null ? "" : location.getAddrStr();
	}

	/**
	 * @return "经度,纬度"，没有定位时为 ""
	 */
	public static String getLatLng(BDLocation location) {
		// Longitude comes first.
		return location == null ? "" : location.getLongitude() + "," + location.getLatitude();
	}

	public static void savePunchTime(Context context, String puid, long time) {
		// apply writes to disk in the background.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_PUNCH_TIME + puid, time).apply();
	}

	/**
	 * 签到记录的签名串：各字段按名称排序，写成 [名称=值]，与查询和校验的签名串同一写法。
	 */
	public static String buildSignData(String address, String datetime, String deptId, int duty, String locationName,
			String locationCode, String locationDescription, String uid, int punchId, String wifiMac, String wifiName) {
		// TreeMap orders the keys as Strings. The fields therefore come out as address, datetime,
		// deptId, duty, locationCode, locationDescription, locationName, punchId, sign, uid,
		// wifiMac, wifiName, not in the order they are put.
		Map<String, String> fields = new TreeMap<String, String>();
		fields.put("address", address);
		fields.put("datetime", datetime);
		fields.put("deptId", deptId);
		fields.put("duty", String.valueOf(duty));
		fields.put("locationName", locationName);
		fields.put("locationCode", locationCode);
		fields.put("locationDescription", locationDescription);
		// sign is a fixed value, not a parameter.
		fields.put("sign", "officeApp");
		fields.put("uid", uid);
		fields.put("punchId", String.valueOf(punchId));
		fields.put("wifiMac", wifiMac);
		fields.put("wifiName", wifiName);
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Each field is written like [duty=1]. A null value is appended as the text null, and
			// values are not escaped, so a ] inside a value appears as is.
			data.append('[').append(field.getKey()).append('=').append(field.getValue()).append(']');
		}
		return data.toString();
	}
}
