/*
 * Getters only. list stays null if it is never filled, and lastGetId then defaults to 0.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * One page of notices and the cursor of the next page.
 */
public class Notices {
    private List<NoticeInfo> list;
    private long lastGetId;

    public List<NoticeInfo> getList() {
        return list;
    }

    public long getLastGetId() {
        return lastGetId;
    }
}
