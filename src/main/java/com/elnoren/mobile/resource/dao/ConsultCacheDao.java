/*
 * Declares the consult_cache table as a TableDao with only an autoincrementing id column; no other
 * column is defined.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 活动/话题咨询缓存表。
 */
public class ConsultCacheDao extends TableDao {
	public static final String TABLE_NAME = "consult_cache";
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
