/*
 * Receives a download's progress and outcome; onFinish follows onSuccess, onError or onCancel.
 */
package com.elnoren.reader.util;

public interface DownloadCallback {
    void onProgress(int progress);

    void onCancel();

    void onError();

    void onSuccess();

    void onFinish();
}
