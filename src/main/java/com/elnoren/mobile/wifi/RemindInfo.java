/*
 * Room entity keyed by a remindId that the caller supplies rather than one that is generated. Its
 * int fields carry no constraint here.
 */
package com.elnoren.mobile.wifi;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 签到提醒（表 punch_remind），也是 PunchRemindDao.queryRemindInfo 联表查询的结果。
 */
@Entity(tableName = "punch_remind")
public class RemindInfo {
	@PrimaryKey
	public long remindId;
	public String puid;
	public String title;
	public String content;
	public int read;
	public int repeat;
	public int priority;
	public int open;
	public int operation;
	public int looperType;
	public long happenTime;
	public long remindTime;
	public int remindType;
}
