/*
 * The life of a download: INITIALIZE waits for a thread, DOWNLOADING runs, PAUSE follows a stop or
 * an error, and FINISHED is complete.
 */
package com.elnoren.mobile.downloadcenter.download;

public enum DownloadState {
    INITIALIZE,
    DOWNLOADING,
    PAUSE,
    FINISHED
}
