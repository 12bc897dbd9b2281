/*
 * Names the scan_favorite table and declares its only column, an auto-incrementing integer primary
 * key id, for TableDao.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 扫一扫收藏表。
 */
public class ScanFavoriteDao extends TableDao {
	public static final String TABLE_NAME = "scan_favorite";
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
