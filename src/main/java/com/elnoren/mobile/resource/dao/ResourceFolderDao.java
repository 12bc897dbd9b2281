/*
 * Names the resource_folder table and gives it one column, an auto-incrementing integer primary
 * key id, for the TableDao base to create.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 资源文件夹表。
 */
public class ResourceFolderDao extends TableDao {
	public static final String TABLE_NAME = "resource_folder";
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
