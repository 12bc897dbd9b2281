package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 最近使用资源表。
 */
public class ResourceRecentDao extends TableDao {
	public static final String TABLE_NAME = "resource_recent";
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
