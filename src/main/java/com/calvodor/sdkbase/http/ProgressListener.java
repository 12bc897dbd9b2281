/*
 * Callback through which UploadEntity reports the running total of bytes sent.
 */
package com.calvodor.sdkbase.http;

public interface ProgressListener {
    /** {@code bytesWritten} of the entity have been sent. */
    void onProgress(long bytesWritten);
}
