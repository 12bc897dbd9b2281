/*
 * Room data access for punch_remind_config: insert, update, delete by bound reminder id, and
 * lookups where the id may match bindRemindId or any of clockId1 to clockId7. queryRemindInfo
 * joins each config to punch_remind on remindId = bindRemindId and filters by puid.
 */
package com.elnoren.mobile.wifi;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public interface PunchRemindDao {
    /**
     * Returns the row id of the inserted config.
     */
    @Insert
    long insertConfig(RemindConfig remindConfig);

    /**
     * Returns a single config; if several rows match, Room returns the first one.
     */
    @Query("select * from punch_remind_config where bindRemindId = :id or clockId1 = :id or clockId2 = :id or clockId3 = :id or clockId4 = :id or clockId5 = :id or clockId6 = :id or clockId7 = :id")
    RemindConfig queryConfigByBindId(long id);

    /**
     * Returns the number of rows deleted; only bindRemindId is matched here, unlike the lookups.
     */
    @Query("delete from punch_remind_config where bindRemindId = :id")
    int deleteByBindRemindId(long id);

    @Update
    int updateConfig(RemindConfig remindConfig);

    /**
     * The split literals join into "puid = :puid and (...)", so the id can match the bound
     * reminder or any of the seven clock ids.
     */
    @Query("SELECT remindId,puid,title,content,read,repeat,priority,open,operation,looperType,happenTime,remindTime,remindType from punch_remind_config " +
            "LEFT JOIN punch_remind ON punch_remind.remindId = punch_remind_config.bindRemindId " +
            "where puid = :puid a" +
            "nd (bindRemindId = :id or clockId1 = :id or clockId2 = :id or clockId3 = :id or clockId4 = :id or clockId5 = :id or clockId6 = :id or clockId7 = :id)")
    RemindInfo queryRemindInfo(long id, String puid);
}
