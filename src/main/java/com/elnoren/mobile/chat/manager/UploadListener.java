/*
 * Callbacks an upload reports to, each receiving the same UploadAttachment, so a listener can tell
 * concurrent uploads apart.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.group.UploadAttachment;

/**
 * 附件上传的进度与结果。
 */
public interface UploadListener {
    void onUploadStarted(UploadAttachment attachment);

    void onUploadFinished(UploadAttachment attachment);

    void onUploadError(UploadAttachment attachment);

    void onUploadCancelled(UploadAttachment attachment);

    /**
     * progress and max are the transferred and total lengths reported by the upload task.
     */
    void onUploadProgress(UploadAttachment attachment, int progress, int max);
}
