package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.util.ProgressEntity;

/**
 * 监听进度
 */
class ProgressCallback implements ProgressEntity.ProgressListener {

    final BitmapUploadTask task;

    ProgressCallback(BitmapUploadTask task) {
        this.task = task;
    }

    @Override
    public void onWritten(long numWritten) {
        // Division is done in float so integer truncation does not pin the result at 0 until the
        // end; e.g. 512 of 2048 gives 25.
        int percent = (int) ((numWritten / (float) task.total) * 100);
        task.publishProgress(percent);
    }

}
