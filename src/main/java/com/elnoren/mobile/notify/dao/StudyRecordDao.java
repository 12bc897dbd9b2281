/*
 * Declares the study_record table for the TableDao base; its only declared column is an
 * auto-increment integer id.
 */
package com.elnoren.mobile.notify.dao;

import com.elnoren.core.database.TableDao;

/**
 * 继续学习记录表。
 */
public class StudyRecordDao extends TableDao {
	public static final String TABLE_NAME = "study_record";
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
