/*
 * Event for an operation on a notice. The notice and the operation code are fixed at construction,
 * while the folder and counts are optional extras filled in by setters. Extras left unset stay
 * null or 0. BaseNoticeFragment posts it with code 2 after a notice loads.
 */
package com.elnoren.mobile.notify.holder;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

/**
 * Posted when a notice was changed elsewhere: 1 deleted, 2 read, 3 recalled, 4 moved (to
 * {@code folder}, from {@code fromFolderId}, with the moved counts).
 */
public class NoticeOperEvent {
    private final NoticeInfo notice;
    private final int operation;
    /**
     * Target folder of a move; null until setFolder is called.
     */
    private Folders folder;
    /**
     * Total and unread counts that a move carries; both are 0 unless set.
     */
    private int noticeCount;
    private int noReadCount;
    private int fromFolderId;

    public NoticeOperEvent(NoticeInfo notice, int operation) {
        this.notice = notice;
        this.operation = operation;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public int getOperation() {
        return operation;
    }

    public Folders getFolder() {
        return folder;
    }

    public void setFolder(Folders folder) {
        this.folder = folder;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getFromFolderId() {
        return fromFolderId;
    }

    public void setFromFolderId(int fromFolderId) {
        this.fromFolderId = fromFolderId;
    }
}
