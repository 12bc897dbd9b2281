/*
 * Runs one image upload off the main thread. doInBackground compresses the bitmap, wraps it in a
 * multipart body and uploads it through ImageUploader, while ProgressCallback turns bytes written
 * into percentages. Results come back on the main thread in onPostExecute, where a null URL list
 * means failure.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elnoren.mobile.util.ImageUploader;
import com.elnoren.mobile.util.ProgressEntity;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 把一张图（JPEG）上传到图片服务器，报告进度，完成后把链接交给监听者。
 */
public class BitmapUploadTask extends AsyncTask<Void, Integer, List<String>> {
    private final Bitmap bitmap;
    private final ImageUploader.OnUploadListener listener;
    /**
     * The body length in bytes. It is set before the upload starts so that ProgressCallback can
     * divide by it, and it is package-private so the nested class can read it.
     */
    long total;
    private String error;

    public BitmapUploadTask(Context context, Bitmap bitmap, ImageUploader.OnUploadListener listener) {
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 80 out of 100, and the whole encoded image is held in memory
        // before it is sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new ByteArrayBody(out.toByteArray(), "image/jpeg", "cover.jpg"));
        total = entity.getContentLength();
        try {
            return ImageUploader.upload(new ProgressEntity(entity, new ProgressCallback(this)));
        } catch (IOException e) {
            error = e.getMessage();
            return null;
        }
    }

    /**
     * Wraps the protected varargs publishProgress so the nested callback can report a single
     * percentage; AsyncTask delivers the value on the main thread.
     */
    void publishProgress(int percent) {
        publishProgress(new Integer[]{percent});
    }

    @Override
    protected void onPostExecute(List<String> urls) {
        if (urls != null) {
            listener.onSuccess(urls);
        } else {
            // error holds the IOException message. It is still null when ImageUploader.upload
            // returned null without throwing.
            listener.onFailure(error);
        }
    }

    /**
     * 监听进度
     */
    static class ProgressCallback implements ProgressEntity.ProgressListener {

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
}
