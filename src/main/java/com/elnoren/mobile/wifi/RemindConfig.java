/*
 * Room entity stored in punch_remind_config. id is generated on insert when left at 0;
 * bindRemindId and the seven clockId columns are plain longs.
 */
package com.elnoren.mobile.wifi;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 签到提醒的配置：一个提醒（bindRemindId）和一周七天各自的签到 id。
 */
@Entity(tableName = "punch_remind_config")
public class RemindConfig {
	@PrimaryKey(autoGenerate = true)
	public long id;
	public long bindRemindId;
	public long clockId1;
	public long clockId2;
	public long clockId3;
	public long clockId4;
	public long clockId5;
	public long clockId6;
	public long clockId7;
}
