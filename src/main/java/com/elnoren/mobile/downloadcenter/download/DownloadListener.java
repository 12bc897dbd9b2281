/*
 * The callbacks DownloadManager posts for one task, all on the main thread and each carrying the
 * task's id.
 */
package com.elnoren.mobile.downloadcenter.download;

/**
 * 下载任务的进度与结果。
 */
public interface DownloadListener {
    void onStart(String id);

    void onPause(String id);

    /**
     * percent is 0 whenever the total size is not positive.
     */
    void onProgress(long currentSize, long totalSize, int percent, String id);

    void onComplete(String path, String id);

    void onCancel(String id);

    void onError(String id);

    /** The task waits for a free download thread. */
    default void onWaiting(String id) {
    }
}
