package com.elnoren.mobile.downloadcenter.download;

/**
 * A stored download.
 */
public class DownloadTask {
    private String id;
    private DownloadState downloadState;
    /** The downloaded resource, as JSON. */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }
}
