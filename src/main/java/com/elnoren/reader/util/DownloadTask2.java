/*
 * Runs one file download on a background thread and reports back through a DownloadCallback on the
 * main thread. The worker loop checks the cancel and pause flags between chunks. The outcome then
 * goes to onPostExecute or, after cancel(), to onCancelled, and both stay silent while paused.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.reader.ReaderPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a font (params: link, objectId, suffix) to the font folder as objectId.suffix,
 * reporting progress in percent, then success or error, then finish. A cancelled task reports
 * onCancel and finish, a paused one nothing. With the setting "elnoren.server" set, the request
 * goes to that server, keeping its path and query.
 */
public class DownloadTask2 extends AsyncTask<String, Integer, Boolean> {
    private final Context context;
    private final DownloadCallback callback;
    /**
     * Volatile because setPaused runs on the caller's thread while the worker loop reads the flag.
     */
    private volatile boolean paused;

    public DownloadTask2(Context context, DownloadCallback callback) {
        // The application context keeps the task from holding on to an activity while it runs.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File dir = ReaderPaths.getFontDir(context);
        dir.mkdirs();
        File file = new File(dir, params[1] + "." + params[2]);
        try {
            URL url = new URL(params[0]);
            String server = System.getProperty("elnoren.server");
            if (server != null) {
                // getFile() returns path plus query, so only the scheme, host and port are
                // replaced.
                url = new URL(server + url.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Any status other than 200 ends in onError, with no retry.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length; then no progress is published.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (isCancelled() || paused) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed in long before narrowing to int: 4096 of 16384 bytes gives 25.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (paused) {
            return;
        }
        if (ok) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
        callback.onFinish();
    }

    @Override
    protected void onCancelled(Boolean ok) {
        // Called instead of onPostExecute once cancel() was called.
        if (!paused) {
            callback.onCancel();
            callback.onFinish();
        }
    }
}
