/*
 * Runs downloads on a shared thread pool and reports each task's progress to the listener
 * registered for its id, always by posting to the main looper. A caller registers the listener
 * with addTask and then calls start. start takes the listener at that moment, so a later
 * registration does not reach a run already begun. Task state is the signal shared between
 * threads: stopTask only flips it to PAUSE, and the worker notices on its next chunk. The maps are
 * concurrent because the main thread and the workers use them at the same time.
 */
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import java.util.HashMap;

/**
 * 下载管理：在后台线程用 OkHttp 下载任务，结果在主线程交给监听者。
 * A stopped task keeps its bytes in "name.tmp" and goes on from there (a Range request) when it
 * starts again; the file gets its name when complete.
 */
public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Listeners by task id. start reads this map, so a listener has to be added before its task
     * starts.
     */
    private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();
    /**
     * Holds the task last started for each id; start checks it so that one id does not run twice.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Holds the thread currently downloading each id. An older worker that finds another thread
     * here quits, so only the newest one writes the temp file.
     */
    private final Map<String, Thread> workers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClientBuilder().build();

    /**
     * The context is not kept; one manager serves the whole process.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTask(DownloadTask task, DownloadListener listener) {
        listeners.put(task.getId(), listener);
    }

    /** The task of {@code id} started last, or null. */
    public DownloadTask getTask(String id) {
        return tasks.get(id);
    }

    /** Starts the task unless it is waiting or running already. */
    public void start(final DownloadTask task) {
        DownloadTask current = tasks.get(task.getId());
        // A new run begins only if the held task is in PAUSE or FINISHED, or there is none. The
        // new task then replaces the held one, even when it is a different object with the same
        // id.
        if (current != null && (current.getDownloadState() == DownloadState.INITIALIZE
                || current.getDownloadState() == DownloadState.DOWNLOADING)) {
            return;
        }
        tasks.put(task.getId(), task);
        // Set before the worker is queued, so stopTask can cancel the task while it still waits
        // for a pool thread.
        task.setDownloadState(DownloadState.INITIALIZE);
        final DownloadListener listener = listeners.get(task.getId());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWaiting(task.getId());
                }
            }
        });
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The listener captured above goes with this run, so a releaseTask afterwards does
                // not silence it.
                download(task, listener);
            }
        });
    }

    /** Stops a waiting or running task; what it has downloaded stays for a later start. */
    public void stopTask(DownloadTask task) {
        if (task.getDownloadState() == DownloadState.INITIALIZE || task.getDownloadState() == DownloadState.DOWNLOADING) {
            task.setDownloadState(DownloadState.PAUSE);
        }
    }

    /** Forgets the task and its listener. */
    public void releaseTask(DownloadTask task) {
        tasks.remove(task.getId());
        listeners.remove(task.getId());
    }

    private void download(final DownloadTask task, final DownloadListener listener) {
        // Any state other than INITIALIZE here means stopTask ran while the task waited. The run
        // then ends with onPause and sends no request.
        if (task.getDownloadState() != DownloadState.INITIALIZE) {
            paused(task, listener);
            return;
        }
        // Registered before the state turns DOWNLOADING, so an older worker of the same id sees
        // either the state change or this entry, and stops writing.
        workers.put(task.getId(), Thread.currentThread());
        task.setDownloadState(DownloadState.DOWNLOADING);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(task.getId());
                }
            }
        });
        File dir = new File(task.getDirPath());
        dir.mkdirs();
        final File file = new File(dir, task.getFileName());
        File tmp = new File(dir, task.getFileName() + ".tmp");
        // length() gives 0 when no temp file exists, so a fresh task asks for bytes=0-, which is
        // the whole file.
        long have = tmp.length();
        try {
            Response response = client.newCall(new Request.Builder().url(task.getUrl())
                    .header("Range", "bytes=" + have + "-").build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Any success other than 206 Partial Content means the server ignored the range
                // and sent the whole body, so the kept bytes are dropped. With 1000 bytes kept, a
                // 200 response of 5000 bytes sets have to 0 and total to 5000, and the file is
                // overwritten. A 206 response of 4000 bytes keeps have at 1000, gives a total of
                // 5000, and appends.
                if (response.code() != 206) {
                    have = 0;
                }
                final long total = have + response.body().contentLength();
                InputStream in = response.body().byteStream();
                // Appends only when resuming from kept bytes; otherwise the temp file is
                // truncated.
                OutputStream out = new FileOutputStream(tmp, have > 0);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    long reported = 0;
                    while ((n = in.read(buf)) > 0) {
                        // Checked once per chunk of up to 8192 bytes, so a stop takes effect on
                        // the next read. The finally blocks close the stream and the response, and
                        // the temp file keeps what was written.
                        if (task.getDownloadState() != DownloadState.DOWNLOADING) {
                            paused(task, listener);
                            return;
                        }
                        // Another worker has taken this id after a restart. This one returns
                        // without any callback and leaves the temp file to the newer worker.
                        if (workers.get(task.getId()) != Thread.currentThread()) {
                            return;
                        }
                        out.write(buf, 0, n);
                        have += n;
                        // Progress goes out at most once per 64 KiB and once at the end. For
                        // example, the first report at 65536 of 262144 bytes gives a percent of
                        // 25.
                        if (have - reported >= 64 * 1024 || have == total) {
                            reported = have;
                            // The runnable needs its own final copy because have keeps changing on
                            // this thread.
                            final long done = have;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onProgress(done, total, total > 0 ? (int) (done * 100 / total) : 0, task.getId());
                                    }
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // Reached only when the body ended normally on this worker. A failed rename is treated
            // like any other I/O error.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
            // The task turns finished on the main thread, with its completion: until then it is
            // still downloading to those who ask there.
            post(new Runnable() {
                @Override
                public void run() {
                    task.setDownloadState(DownloadState.FINISHED);
                    if (listener != null) {
                        listener.onComplete(file.getAbsolutePath(), task.getId());
                    }
                }
            });
        } catch (IOException e) {
            // Set here on the worker, unlike FINISHED, which is set on the main thread. The temp
            // file stays, so a later start resumes from it.
            task.setDownloadState(DownloadState.PAUSE);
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

    /**
     * Only reports the stop; stopTask has already set the state.
     */
    private void paused(final DownloadTask task, final DownloadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPause(task.getId());
                }
            }
        });
    }

    /**
     * Every callback goes through the main looper, so listeners run in the order they were posted
     * and may touch views.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
