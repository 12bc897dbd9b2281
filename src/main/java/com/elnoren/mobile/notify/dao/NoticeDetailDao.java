/*
 * Declares the notice_detail table for the TableDao base: its name and a single INTEGER PRIMARY
 * KEY id column.
 */
package com.elnoren.mobile.notify.dao;

import com.elnoren.core.database.TableDao;

/**
 * 通知缓存详情表。
 */
public class NoticeDetailDao extends TableDao {
	public static final String TABLE_NAME = "notice_detail";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY"
		};
	}
}
