/*
 * A mutable description of one download. The manager reads its id, URL, folder and file name and
 * moves its state; the other fields are carried along with it. The same object is shared, through
 * its state, by the caller, the worker thread and the main thread.
 */
package com.elnoren.mobile.downloadcenter.download;

/**
 * A stored download.
 */
public class DownloadTask {
    private String id;
    /**
     * Null until start sets it or until it is read back from storage.
     */
    private DownloadState downloadState;
    /** The downloaded resource, as JSON. */
    private String content;
    private String url;
    private String dirPath;
    private String fileName;
    private String title;
    private String cover;
    /** The download's category in the download centre (books, bind files, ...). */
    private int type;

    /**
     * Used when the fields are filled in one by one, as the database reader and the chapter screen
     * do.
     */
    public DownloadTask() {
    }

    /**
     * A task that saves {@code url} as {@code dirPath/fileName}.
     */
    public DownloadTask(String id, String url, String dirPath, String fileName, String title, String cover, int type) {
        this.id = id;
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.title = title;
        this.cover = cover;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the folder that getDirPath returns. The manager creates that folder if it is missing
     * and writes "fileName.tmp" there before giving the file its final name.
     */
    public void setFilePath(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sets the type field.
     */
    public void setCateId(int type) {
        this.type = type;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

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
