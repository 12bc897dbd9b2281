/*
 * Builds the office clock-in URLs for listing, checking and submitting punches on one host, adding
 * every value as a query parameter through Uri.Builder, which percent-encodes it. The sign is
 * computed by the caller and only carried here.
 */
package com.elnoren.fanya.common.api;

import android.net.Uri;

import com.elnoren.mobile.wifi.PunchRecord;

/**
 * 办公接口地址。
 */
public class UrlBuilder {
	private static final String OFFICE_HOST = "https://support.office.elnoren.com";

	/**
	 * 某人某天的签到记录。
	 */
	public static String getPunchListUrl(String fid, String puid, String clockinDate, String datetime, String sign) {
		// The puid argument is sent under the parameter name uid, and fid under deptId.
		return Uri.parse(OFFICE_HOST + "/office/clockin/list").buildUpon()
				.appendQueryParameter("deptId", fid)
				.appendQueryParameter("uid", puid)
				.appendQueryParameter("clockinDate", clockinDate)
				.appendQueryParameter("datetime", datetime)
				.appendQueryParameter("sign", sign)
				.build().toString();
	}

	/**
	 * 查询当前 Wifi 或位置能否签到。
	 */
	public static String getPunchCheckUrl(String fid, String wifiMac, String latLng, String datetime, String sign) {
		// Both the Wi-Fi address and the coordinates go in; this check names no user.
		return Uri.parse(OFFICE_HOST + "/office/clockin/check").buildUpon()
				.appendQueryParameter("deptId", fid)
				.appendQueryParameter("wifiMac", wifiMac)
				.appendQueryParameter("latLng", latLng)
				.appendQueryParameter("datetime", datetime)
				.appendQueryParameter("sign", sign)
				.build().toString();
	}

	/**
	 * 提交签到记录，参数名与 PunchUtil.buildSignData 的签名字段一致。
	 */
	public static String getPunchUrl(PunchRecord record, String sign) {
		// Numeric fields of the record go through String.valueOf, so a duty of 1 is sent as
		// duty=1; the record's user id is sent as uid, as in the list call.
		return Uri.parse(OFFICE_HOST + "/office/clockin/submit").buildUpon()
				.appendQueryParameter("address", record.getAddress())
				.appendQueryParameter("datetime", record.getDatetime())
				.appendQueryParameter("deptId", record.getDeptId())
				.appendQueryParameter("duty", String.valueOf(record.getDuty()))
				.appendQueryParameter("locationName", record.getLocationName())
				.appendQueryParameter("locationCode", record.getLocationCode())
				.appendQueryParameter("locationDescription", record.getLocationDescription())
				.appendQueryParameter("uid", record.getUserId())
				.appendQueryParameter("punchId", String.valueOf(record.getPunchId()))
				.appendQueryParameter("wifiMac", record.getWifiMac())
				.appendQueryParameter("wifiName", record.getWifiName())
				.appendQueryParameter("clockinDate", String.valueOf(record.getClockinDate()))
				.appendQueryParameter("sign", sign)
				.build().toString();
	}
}
