/*
 * 应用中心的一个应用，数据来自服务器（AppInfoParser）或本地缓存表（AppInfoDao）。focus 和 hidden 是整数标记，order 是本地排序键。
 */
package com.elnoren.mobile.app;

import android.text.TextUtils;

/**
 * 应用中心的一个应用。owner、unitId 和本地排序 order 属于本机，equals 只比较服务器给的内容。
 */
public class AppInfo {
	private String aid;
	private String name;
	private String logoUrl;
	private String appUrl;
	/**
	 * Integer flag, 0 when the server leaves it out; it is one of the fields equals compares.
	 */
	private int focus;
	/**
	 * Local sort key; AppInfoDao sorts rows by it. equals ignores it, so a reorder alone never
	 * makes two copies unequal.
	 */
	private int order;
	/**
	 * A non-zero value hides the app from AppInfoDao.queryAppInfos when hidden apps are excluded.
	 */
	private int hidden;
	/**
	 * Filled only from the database; the parser never sets owner or unitId.
	 */
	private String owner;
	private String unitId;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getHidden() {
		return hidden;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppInfo)) {
			return false;
		}
		AppInfo other = (AppInfo) o;
		// TextUtils.equals treats two nulls as equal. Example: two copies with the same server
		// fields but order 1 and 5 are equal.
		return TextUtils.equals(aid, other.aid) && TextUtils.equals(name, other.name)
				&& TextUtils.equals(logoUrl, other.logoUrl) && TextUtils.equals(appUrl, other.appUrl)
				&& focus == other.focus && hidden == other.hidden;
	}

	@Override
	public int hashCode() {
		// Uses aid alone. That stays consistent with equals, because equal objects always share an
		// aid.
		return aid == null ? 0 : aid.hashCode();
	}
}
