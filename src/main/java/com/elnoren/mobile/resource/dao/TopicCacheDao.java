/*
 * Names the topic_cache table and declares its only column, an auto-incrementing integer primary
 * key id, for TableDao.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 话题缓存表。
 */
public class TopicCacheDao extends TableDao {
	public static final String TABLE_NAME = "topic_cache";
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
