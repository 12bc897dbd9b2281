/*
 * 应用中心缓存表的读写，表和列名来自 AppCenterDao。每个条件都带上实例的 bspIndex，插入的每行也写入它，所以不同 bspIndex 的实例互不相见。一行以 (aid,
 * owner, unitId) 区分；查询按本地排序返回 AppInfo，并填好 owner 和 unitId。
 */
package com.elnoren.mobile.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.database.DatabaseDao;

import java.util.ArrayList;
import java.util.List;

import static com.elnoren.mobile.resource.dao.AppCenterDao.*;

/**
 * 应用中心缓存（AppCenterDao 的表），一个实例管一个 bspIndex 的行；行以 (aid, owner, unitId) 区分。
 */
public class AppInfoDao extends DatabaseDao {
	/**
	 * The bound arguments must come in the order owner, unitId, bspIndex.
	 */
	private static final String WHERE_USER = COLUMN_OWNER + " = ? AND " + COLUMN_UNIT_ID + " = ? AND " + COLUMN_BSP_INDEX + " = ?";
	/**
	 * Puts aid first, so the arguments read aid, owner, unitId, bspIndex.
	 */
	private static final String WHERE_APP = COLUMN_AID + " = ? AND " + WHERE_USER;

	private final String bspIndex;

	private AppInfoDao(Context context, String bspIndex) {
		super(context);
		this.bspIndex = bspIndex;
	}

	public static AppInfoDao getInstance(Context context, String bspIndex) {
		// Returns a new DAO on every call; nothing is shared between instances.
		return new AppInfoDao(context, bspIndex);
	}

	/**
	 * 按本地排序列出用户的应用。
	 * @param includeHidden 为 false 时不含隐藏的应用
	 */
	public List<AppInfo> queryAppInfos(String uid, String fid, boolean includeHidden) {
		// Without hidden apps, only rows whose hidden column is exactly 0 are kept.
		String where = includeHidden ? WHERE_USER : WHERE_USER + " AND " + COLUMN_HIDDEN + " = 0";
		// uid and fid fill the owner and unitId placeholders.
		return query(where, new String[]{uid, fid, bspIndex});
	}

	public List<AppInfo> getAppInfos(String uid, String fid) {
		return queryAppInfos(uid, fid, true);
	}

	public AppInfo getAppInfo(String aid, String uid, String fid) {
		List<AppInfo> apps = query(WHERE_APP, new String[]{aid, uid, fid, bspIndex});
		// The first row in sort order when more than one matches.
		return apps.isEmpty() ? null : apps.get(0);
	}

	public boolean exists(String aid, String owner, String unitId) {
		// owner and unitId stand in the uid and fid places of getAppInfo.
		return getAppInfo(aid, owner, unitId) != null;
	}

	public void insert(AppInfo app) {
		db().insert(TABLE_NAME, null, toValues(app));
	}

	public void update(AppInfo app) {
		// The match uses the object's own aid, owner and unitId, so all three must be set;
		// AppInfoParser sets only aid.
		db().update(TABLE_NAME, toValues(app), WHERE_APP, new String[]{app.getAid(), app.getOwner(), app.getUnitId(), bspIndex});
	}

	public void delete(String aid, String uid, String fid) {
		db().delete(TABLE_NAME, WHERE_APP, new String[]{aid, uid, fid, bspIndex});
	}

	private SQLiteDatabase db() {
		// Each call asks databaseManager for the writable database.
		return databaseManager.getWritableDatabaseWithRetry();
	}

	private List<AppInfo> query(String where, String[] args) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		// Null columns selects every column. Rows sort by local order, then by row id, so apps
		// with the same order keep insertion order.
		Cursor cursor = db().query(TABLE_NAME, null, where, args, null, null, COLUMN_APP_ORDER + ", " + COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				AppInfo app = new AppInfo();
				app.setAid(cursor.getString(cursor.getColumnIndex(COLUMN_AID)));
				app.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
				app.setLogoUrl(cursor.getString(cursor.getColumnIndex(COLUMN_LOGO_URL)));
				app.setAppUrl(cursor.getString(cursor.getColumnIndex(COLUMN_APP_URL)));
				app.setFocus(cursor.getInt(cursor.getColumnIndex(COLUMN_FOCUS)));
				app.setOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_APP_ORDER)));
				app.setHidden(cursor.getInt(cursor.getColumnIndex(COLUMN_HIDDEN)));
				app.setOwner(cursor.getString(cursor.getColumnIndex(COLUMN_OWNER)));
				app.setUnitId(cursor.getString(cursor.getColumnIndex(COLUMN_UNIT_ID)));
				apps.add(app);
			}
		} finally {
			cursor.close();
		}
		return apps;
	}

	private ContentValues toValues(AppInfo app) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_AID, app.getAid());
		values.put(COLUMN_NAME, app.getName());
		values.put(COLUMN_LOGO_URL, app.getLogoUrl());
		values.put(COLUMN_APP_URL, app.getAppUrl());
		values.put(COLUMN_FOCUS, app.getFocus());
		values.put(COLUMN_APP_ORDER, app.getOrder());
		values.put(COLUMN_HIDDEN, app.getHidden());
		values.put(COLUMN_OWNER, app.getOwner());
		values.put(COLUMN_UNIT_ID, app.getUnitId());
		// bspIndex always comes from this instance, never from the AppInfo.
		values.put(COLUMN_BSP_INDEX, bspIndex);
		return values;
	}
}
