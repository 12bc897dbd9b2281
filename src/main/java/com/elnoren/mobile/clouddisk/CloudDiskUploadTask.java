/*
 * Uploads one file as a multipart "file" part on a background thread and hands the raw server
 * answer to an UploadCallback. onPreExecute reports the start. doInBackground wraps the entity so
 * that each write publishes the byte count. onProgressUpdate and onPostExecute then report on the
 * main thread. stopUpload sets a volatile flag that both the writing thread and the main thread
 * read.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.util.HttpEntityPoster;
import com.elnoren.mobile.util.ProgressEntity;
import com.fanzhou.loader.Result;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.IOException;

/**
 * 把一个文件上传到云盘（{@link #UPLOAD_URL}），报告进度，回答原文交给回调。
 */
public class CloudDiskUploadTask extends AsyncTask<Void, Integer, Result> {
    public static final String UPLOAD_URL = "https://pan.elnoren.com/upload/uploadfile";
    private final File file;
    private UploadCallback callback;
    private volatile boolean stopped;
    private long total;

    public interface UploadCallback {
        void onStart();

        void onProgress(int transferredLength, int total);

        void onComplete(Result result);
    }

    public CloudDiskUploadTask(File file, Context context) {
        this.file = file;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void stopUpload() {
        stopped = true;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = new Result();
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new FileBody(file));
        // total is set on the background thread before any progress is published, and
        // onProgressUpdate reads it as the second progress argument.
        total = entity.getContentLength();
        ProgressEntity progress = new ProgressEntity(entity, new ProgressEntity.ProgressListener() {
            @Override
            public void onWritten(long numWritten) {
                if (stopped) {
                    // Throwing from the write listener aborts the post. The catch below turns this
                    // into a null raw answer.
                    throw new IllegalStateException("stopped");
                }
                publishProgress((int) numWritten);
            }
        });
        try {
            result.setRawData(HttpEntityPoster.post(UPLOAD_URL, progress));
        } catch (IOException | IllegalStateException e) {
            // A failed or stopped upload still returns a Result, but with null raw data, so
            // onComplete handlers must check getRawData for null.
            result.setRawData(null);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Once stopped, progress and completion are no longer reported, so a stopped upload never
        // reaches onComplete.
        if (callback != null && !stopped) {
            callback.onProgress(values[0], (int) total);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null && !stopped) {
            callback.onComplete(result);
        }
    }
}
