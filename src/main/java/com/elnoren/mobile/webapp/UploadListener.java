/*
 * Callbacks for one tag's upload: start, then progress after each part, then one of pause, success
 * or failure.
 */
package com.elnoren.mobile.webapp;

/**
 * Events of an upload task (by its tag), on the main thread.
 */
public interface UploadListener {
    void onStart(String tag);

    void onProgress(String tag, long uploaded, long total);

    void onPause(String tag);

    void onSuccess(String tag, String response);

    void onFailure(String tag, String error);
}
