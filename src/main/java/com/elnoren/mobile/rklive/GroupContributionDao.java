/*
 * Names the group_contribution table and declares its only column, an auto-incrementing integer
 * primary key id, for TableDao.
 */
package com.elnoren.mobile.rklive;

import com.elnoren.core.database.TableDao;

/**
 * 群组贡献值缓存表。
 */
public class GroupContributionDao extends TableDao {
	public static final String TABLE_NAME = "group_contribution";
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
