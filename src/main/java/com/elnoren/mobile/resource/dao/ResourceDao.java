/*
 * Declares the resource table and reads one user's rows back as flat Resource objects in id order,
 * with parentKey set so that ResourceTreeBuilder.attachResources can nest them.
 */
package com.elnoren.mobile.resource.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.core.database.TableDao;
import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源表。
 */
public class ResourceDao extends TableDao {
	private static ResourceDao instance;
	private Context context;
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

	public static synchronized ResourceDao getInstance(Context context) {
		// Compared by reference: a new instance is made only when none exists or the application
		// context differs, so any context from the same application shares one DAO.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ResourceDao();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public List<Resource> getResourcesByUid(String uid) {
		List<Resource> resources = new ArrayList<>();
		// Ordered by the autoincrement id, so rows return in the order they were inserted.
		Cursor c = DatabaseManager.getInstance(context).getWritableDatabaseWithRetry()
				.query(TABLE_NAME, null, COLUMN_UID + " = ?", new String[]{uid}, null, null, COLUMN_ID);
		try {
			while (c.moveToNext()) {
				Resource resource = new Resource();
				// Columns are looked up by name, and resKey maps to key; cataName, owner, unitId
				// and the row's own id are not mapped, so they stay null.
				resource.setCataid(c.getString(c.getColumnIndex(COLUMN_CATAID)));
				resource.setKey(c.getString(c.getColumnIndex(COLUMN_RES_KEY)));
				resource.setContent(c.getString(c.getColumnIndex(COLUMN_CONTENT)));
				resource.setTopsign(c.getInt(c.getColumnIndex(COLUMN_TOPSIGN)));
				resource.setParentKey(c.getString(c.getColumnIndex(COLUMN_PARENT_KEY)));
				resources.add(resource);
			}
		} finally {
			// Closed in finally so the cursor is released even if a getter throws mid-read.
			c.close();
		}
		return resources;
	}
}
