package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.database.BaseDao;

/**
 * 数据库辅助类。
 */
public class DatabaseDao extends BaseDao {
	/** 数据库管理器**/
	protected DatabaseManager databaseManager;

	/**
	 * 默认构造方法，数据库管理器初始化。
	 * @param ctx 上下文
	 */
	public DatabaseDao(Context ctx) {
        // All DatabaseDao instances share the one DatabaseManager, so they use the same
        // elnoren.db helper.
        databaseManager = DatabaseManager.getInstance(ctx);
	}
}
