/*
 * Names the cache table "common" and its columns for the TableDao base.
 */
package com.elnoren.mobile.common.db.dao;

import com.elnoren.core.database.TableDao;

/**
 * 通用缓存表。
 */
public class CommonDao extends TableDao {
	public static final String TABLE_NAME = "common";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// A single column: the autoincrementing integer primary key id.
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
