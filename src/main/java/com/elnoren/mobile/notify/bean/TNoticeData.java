/*
 * Groups the four parts of one notice-list answer. Each getter returns its field as held, with
 * null for any part never set, and there are no setters.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * The notice list answer: the last sent notice, the folders, the pinned notices and a page.
 */
public class TNoticeData {
    private NoticeInfo mySendNotice;
    private List<Folders> folders;
    private List<NoticeInfo> topNotices;
    private Notices notices;

    public NoticeInfo getMySendNotice() {
        return mySendNotice;
    }

    public List<Folders> getFolders() {
        return folders;
    }

    public List<NoticeInfo> getTopNotices() {
        return topNotices;
    }

    public Notices getNotices() {
        return notices;
    }
}
