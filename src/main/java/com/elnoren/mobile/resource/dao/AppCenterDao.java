/*
 * Declares the app_center table as a TableDao: the table name plus one definition per column, each
 * made of the column-name constant followed by its SQLite type.
 */
package com.elnoren.mobile.resource.dao;

import com.elnoren.core.database.TableDao;

/**
 * 应用中心表：每个用户在每个单位、每个 bspIndex 下的应用，appOrder 是本地排序。
 */
public class AppCenterDao extends TableDao {
	public static final String TABLE_NAME = "app_center";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_AID = "aid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LOGO_URL = "logoUrl";
	public static final String COLUMN_APP_URL = "appUrl";
	public static final String COLUMN_FOCUS = "focus";
	public static final String COLUMN_APP_ORDER = "appOrder";
	public static final String COLUMN_HIDDEN = "hidden";
	public static final String COLUMN_OWNER = "owner";
	public static final String COLUMN_UNIT_ID = "unitId";
	public static final String COLUMN_BSP_INDEX = "bspIndex";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		// id is an autoincrementing key. focus, appOrder and hidden are INTEGER, while aid, owner,
		// unitId and bspIndex are TEXT. Queries should use the constants so that column names stay
		// in step with this array.
		return new String[]{
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
			COLUMN_AID + " TEXT",
			COLUMN_NAME + " TEXT",
			COLUMN_LOGO_URL + " TEXT",
			COLUMN_APP_URL + " TEXT",
			COLUMN_FOCUS + " INTEGER",
			COLUMN_APP_ORDER + " INTEGER",
			COLUMN_HIDDEN + " INTEGER",
			COLUMN_OWNER + " TEXT",
			COLUMN_UNIT_ID + " TEXT",
			COLUMN_BSP_INDEX + " TEXT"
		};
	}
}
