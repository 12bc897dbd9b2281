package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.network.okhttp.OkHttpClientBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理：在后台线程用 OkHttp 下载任务，结果在主线程交给监听者。
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final Map<String, DownloadListener> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClientBuilder().build();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTask(DownloadTask task, DownloadListener listener) {
        listeners.put(task.getId(), listener);
    }

    public void start(final DownloadTask task) {
        final DownloadListener listener = listeners.get(task.getId());
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(task.getDirPath());
                dir.mkdirs();
                final File file = new File(dir, task.getFileName());
                try {
                    Response response = client.newCall(new Request.Builder().url(task.getUrl()).build()).execute();
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                    } finally {
                        response.close();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(file.getAbsolutePath(), task.getId());
                            }
                        }
                    });
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(task.getId());
                            }
                        }
                    });
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
