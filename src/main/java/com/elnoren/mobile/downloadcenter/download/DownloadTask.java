package com.elnoren.mobile.downloadcenter.download;

/**
 * A stored download.
 */
public class DownloadTask {
    private String id;
    private DownloadState downloadState;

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
