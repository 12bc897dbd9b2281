/*
 * Immutable pair of the raw SSID and BSSID; either may be null.
 */
package com.elnoren.mobile.wifi;

/**
 * 当前连接的 Wifi。
 */
public class PunchWifiInfo {
	private final String ssid;
	private final String mac;

	public PunchWifiInfo(String ssid, String mac) {
		this.ssid = ssid;
		this.mac = mac;
	}

	public String getSsid() {
		return ssid;
	}

	public String getMac() {
		return mac;
	}
}
