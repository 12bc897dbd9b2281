/*
 * Looks up the download manager's task for an ssid and compares its state. With no task, state
 * returns null, so the book counts as neither downloading nor waiting. Waiting here means the task
 * is still in INITIALIZE.
 */
package com.elnoren.download;

import com.elnoren.core.AppContexts;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

/**
 * The state of a book's download (the task's id is the book's ssid).
 */
public class DownloadStatusChecker {
    private DownloadStatusChecker() {
    }

    public static boolean isDownloading(String ssid) {
        return state(ssid) == DownloadState.DOWNLOADING;
    }

    public static boolean isWaiting(String ssid) {
        return state(ssid) == DownloadState.INITIALIZE;
    }

    private static DownloadState state(String ssid) {
        DownloadTask task = DownloadManager.getInstance(AppContexts.getContext()).getTask(ssid);
        return task == null ? null : task.getDownloadState();
    }
}
