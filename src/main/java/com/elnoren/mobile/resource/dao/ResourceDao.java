package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 资源表。
 */
public class ResourceDao extends TableDao {
	public static final String TABLE_NAME = "resource";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_CATAID = "cataid";
	public static final String COLUMN_RES_KEY = "resKey";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TOPSIGN = "topsign";
	public static final String COLUMN_PARENT_KEY = "parentKey";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
			COLUMN_UID + " TEXT",
			COLUMN_CATAID + " TEXT",
			COLUMN_RES_KEY + " TEXT",
			COLUMN_CONTENT + " TEXT",
			COLUMN_TOPSIGN + " INTEGER",
			COLUMN_PARENT_KEY + " TEXT"
		};
	}
}
