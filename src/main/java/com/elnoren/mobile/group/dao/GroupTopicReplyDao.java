/*
 * Table definition for topic replies with only an auto-increment id column; TABLE_NAME is the
 * shared base of the table names.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.database.TableDao;

/**
 * 话题回复表，每个话题一张，表名以 group_topic_reply 开头。
 */
public class GroupTopicReplyDao extends TableDao {
	public static final String TABLE_NAME = "group_topic_reply";
	public static final String COLUMN_ID = "id";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// Each entry is a column name followed by its SQL type and constraints.
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
		};
	}
}
