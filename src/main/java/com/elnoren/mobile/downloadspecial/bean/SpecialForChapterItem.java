/*
 * An immutable pair of chapter id and download status, one per row of the chapter download table.
 */
package com.elnoren.mobile.downloadspecial.bean;

/**
 * A chapter of a subject package being downloaded: status 0 waiting, 1 downloaded.
 */
public class SpecialForChapterItem {
    private final int chapterId;
    private final int status;

    public SpecialForChapterItem(int chapterId, int status) {
        this.chapterId = chapterId;
        this.status = status;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getStatus() {
        return status;
    }
}
