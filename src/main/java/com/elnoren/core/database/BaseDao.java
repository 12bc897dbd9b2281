/*
 * Empty common base for the app's table definitions, such as TableDao.
 */
package com.elnoren.core.database;

/**
 * 数据访问对象的基类。
 */
public class BaseDao {

	public BaseDao() {
	}
}
