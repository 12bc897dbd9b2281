/*
 * Supplies the table name and the column definitions of a table whose single column is an
 * auto-incrementing integer primary key named id.
 */
package com.elnoren.mobile.notify.dao;

import com.elnoren.core.database.TableDao;

/**
 * 活动缓存表。
 */
public class ActivityCacheDao extends TableDao {
	public static final String TABLE_NAME = "activity_cache";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
