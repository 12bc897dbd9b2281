/*
 * Lazily builds one Room database shared by the whole process and exposes the remind DAO.
 */
package com.elnoren.mobile.wifi;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * 签到提醒的数据库。
 */
@Database(entities = {RemindConfig.class, RemindInfo.class}, version = 1, exportSchema = false)
public abstract class PunchRemindDatabase extends RoomDatabase {
	private static PunchRemindDatabase instance;

	// synchronized so two threads cannot build two instances. Using the application context keeps
	// no activity alive.
	public static synchronized PunchRemindDatabase getInstance(Context context) {
		if (instance == null) {
			instance = Room.databaseBuilder(context.getApplicationContext(), PunchRemindDatabase.class, "punch_remind.db").build();
		}
		return instance;
	}

	public abstract PunchRemindDao punchRemindDao();
}
