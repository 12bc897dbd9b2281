/*
 * Names the flower table and declares its only column, an auto-incrementing integer primary key
 * id, for TableDao.
 */
package com.elnoren.mobile.resource.flower.dao;

import com.elnoren.core.database.TableDao;

/**
 * 鲜花表。
 */
public class FlowerDao extends TableDao {
	public static final String TABLE_NAME = "flower";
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
