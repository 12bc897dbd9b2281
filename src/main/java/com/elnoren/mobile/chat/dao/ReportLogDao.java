/*
 * Declares the report_log table to TableDao: its name and a column list holding one
 * auto-incrementing integer primary key, id.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.database.TableDao;

/**
 * 个人举报日志表。
 */
public class ReportLogDao extends TableDao {
	public static final String TABLE_NAME = "report_log";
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
