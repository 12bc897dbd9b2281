/*
 * A callback an upload reports its progress to: the current amount, the total and whether the
 * upload has completed.
 */
package com.elnoren.mobile.clouddisk.upload;

public interface UploadProgressListener {
    void onProgress(long cur, long total, boolean completed);
}
