/*
 * Keeps upload tasks and their listeners in process-wide maps keyed by tag, so every UploadManager
 * instance and every static call reaches the same task. addTask registers listeners and queues a
 * task. The task first asks the server how many bytes it holds, then loops: it sends the next part
 * from that offset and takes the server's received count as the new offset. pause and restart only
 * flip flags that the loop reads between parts. Every event is posted to the main thread and
 * delivered to whatever listeners the tag has at that moment.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.network.HttpClientFactory;
import com.fanzhou.util.UserAgentHolder;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Resumable uploads (断点续传): a file goes to the upload server in parts of {@link #PART_SIZE}
 * bytes, each a multipart form with the task's params and the part's "tag", "offset" and "total";
 * a task asks the server how much it has before it starts, so a paused or failed task goes on
 * from the last part the server took. Tasks run on three lanes; a task's futureIndex picks its
 * lane. Listeners are kept per tag for every task of the process.
 */
public class UploadManager {
    public static final String UPLOAD_URL = "https://upload.elnoren.com/upload/";
    /**
     * For example, a 150000-byte file that the server holds none of goes up as parts of 65536,
     * 65536 and 18928 bytes.
     */
    static final int PART_SIZE = 64 * 1024;

    /**
     * Each lane is a single-thread executor, so tasks on one lane run one after another: at most
     * three upload at once, and the rest wait in order.
     */
    private static final ExecutorService[] LANES = {Executors.newSingleThreadExecutor(),
            Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor()};
    private static final Map<String, List<UploadListener>> listeners = new ConcurrentHashMap<>();
    private static final Map<String, UploadTask> tasks = new ConcurrentHashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    public UploadManager(Context context) {
        // Keeps the application context, so a task that outlives the caller's activity holds no
        // reference to it.
        this.context = context.getApplicationContext();
    }

    /**
     * @param keyNameFile the form name of the file's parts, mapped to the file; "file" when empty
     */
    public void addTask(String filePath, String tag, Map<String, String> params, Map<String, File> keyNameFile,
                        Map<String, String> header, int futureIndex, UploadListener... ol) {
        // Listeners join before the running check, so a caller asking for a tag that is already
        // uploading still hears its events without starting a second task.
        for (UploadListener listener : ol) {
            addListener(tag, listener);
        }
        if (isUploading(tag)) {
            return;
        }
        // Only the first key is used, as the form name of the parts; the File values are ignored,
        // and the parts are always read from filePath.
        String fileKey = keyNameFile == null || keyNameFile.isEmpty() ? "file" : keyNameFile.keySet().iterator().next();
        UploadTask task = new UploadTask(context, filePath, tag, params, fileKey, header, futureIndex);
        // Replaces any finished, paused or failed task with this tag; the new task still starts
        // from what the server reports.
        tasks.put(tag, task);
        submit(task);
    }

    private static void submit(UploadTask task) {
        // The flags are set before queuing, so isUploading is true even while the task waits
        // behind others on its lane, and a restarted task is not stopped by an old pause.
        task.paused = false;
        task.running = true;
        // For example, futureIndex 5 goes to lane 2 and futureIndex -4 to lane 1.
        LANES[Math.abs(task.futureIndex) % LANES.length].execute(task);
    }

    /** The task stops after the part it is sending. */
    public static void pause(String tag) {
        UploadTask task = tasks.get(tag);
        if (task != null) {
            // running stays true until the loop sees this flag, so isUploading keeps answering
            // true until then.
            task.paused = true;
        }
    }

    /** A paused or failed task goes on from what the server has. */
    public static void restart(String tag) {
        UploadTask task = tasks.get(tag);
        // Ignored while the task is still running, including the gap between pause and the loop
        // noticing it.
        if (task != null && !task.running) {
            submit(task);
        }
    }

    public static boolean isUploading(String tag) {
        UploadTask task = tasks.get(tag);
        return task != null && task.running;
    }

    public static void addListener(String tag, UploadListener listener) {
        List<UploadListener> list = listeners.get(tag);
        if (list == null) {
            // Copy-on-write, so the main thread can walk the list while other threads add or
            // remove listeners.
            list = new CopyOnWriteArrayList<>();
            listeners.put(tag, list);
        }
        // A listener already registered on the tag is not added twice.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void removeListener(String tag, UploadListener listener) {
        List<UploadListener> list = listeners.get(tag);
        if (list != null) {
            list.remove(listener);
        }
    }

    public static void removeAllListeners() {
        // Drops the listeners of every tag; running tasks go on, and their events reach no one.
        listeners.clear();
    }

    private interface Event {
        void on(UploadListener listener);
    }

    private static void notify(final String tag, final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the runnable runs, not when it is posted, so listeners added or
                // removed in between count.
                List<UploadListener> list = listeners.get(tag);
                for (int i = 0; list != null && i < list.size(); i++) {
                    event.on(list.get(i));
                }
            }
        });
    }

    private static final class UploadTask implements Runnable {
        final Context context;
        final String filePath;
        final String tag;
        final Map<String, String> params;
        final String fileKey;
        final Map<String, String> header;
        final int futureIndex;
        /**
         * These flags are volatile because pause and submit write them from other threads while
         * the lane's thread reads them.
         */
        volatile boolean paused;
        volatile boolean running;

        UploadTask(Context context, String filePath, String tag, Map<String, String> params, String fileKey,
                   Map<String, String> header, int futureIndex) {
            this.context = context;
            this.filePath = filePath;
            this.tag = tag;
            this.params = params;
            this.fileKey = fileKey;
            this.header = header;
            this.futureIndex = futureIndex;
        }

        @Override
        public void run() {
            // Sent on every run, including each restart.
            UploadManager.notify(tag, new Event() {
                public void on(UploadListener l) {
                    l.onStart(tag);
                }
            });
            try {
                // Without a network the task fails at once, before any request.
                if (!UserAgentHolder.isNetworkConnected(context)) {
                    throw new IOException("no network");
                }
                OkHttpClient client = HttpClientFactory.createDefaultClient().build();
                File file = new File(filePath);
                // Read once per run; File.length gives 0 for a missing file.
                final long total = file.length();
                // The server's count decides where to start, so a restart resends nothing the
                // server already holds.
                long offset = new JSONObject(call(client, new Request.Builder()
                        .url(UPLOAD_URL + "status?tag=" + android.net.Uri.encode(tag)))).getLong("received");
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    while (true) {
                        if (paused) {
                            // Checked only between parts, so a pause lets the part in flight
                            // finish first.
                            running = false;
                            UploadManager.notify(tag, new Event() {
                                public void on(UploadListener l) {
                                    l.onPause(tag);
                                }
                            });
                            return;
                        }
                        // For example, total 150000 and offset 131072 give a last part of 18928
                        // bytes.
                        byte[] part = new byte[(int) Math.min(PART_SIZE, total - offset)];
                        in.seek(offset);
                        in.readFully(part);
                        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        if (params != null) {
                            for (Map.Entry<String, String> param : params.entrySet()) {
                                body.addFormDataPart(param.getKey(), param.getValue());
                            }
                        }
                        // offset and total let the server place the part; the file's own name is
                        // sent with the bytes.
                        body.addFormDataPart("tag", tag).addFormDataPart("offset", String.valueOf(offset))
                                .addFormDataPart("total", String.valueOf(total))
                                .addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), part));
                        final String answer = call(client, new Request.Builder().url(UPLOAD_URL + "part").post(body.build()));
                        JSONObject json = new JSONObject(answer);
                        // The next part starts where the server says it is, also after a 409,
                        // rather than at offset plus the part's length.
                        offset = json.getLong("received");
                        // Copied into a final local so the posted event keeps this part's value.
                        final long uploaded = offset;
                        UploadManager.notify(tag, new Event() {
                            public void on(UploadListener l) {
                                l.onProgress(tag, uploaded, total);
                            }
                        });
                        // Only the server's complete flag ends the upload; reaching total alone
                        // does not.
                        if (json.optBoolean("complete")) {
                            running = false;
                            UploadManager.notify(tag, new Event() {
                                public void on(UploadListener l) {
                                    l.onSuccess(tag, answer);
                                }
                            });
                            return;
                        }
                    }
                }
            } catch (final Exception e) {
                // Any error, whether from the network, the file or the JSON, ends the run as a
                // failure, and a null message is sent as the text null. restart can resume the
                // task later.
                running = false;
                UploadManager.notify(tag, new Event() {
                    public void on(UploadListener l) {
                        l.onFailure(tag, String.valueOf(e.getMessage()));
                    }
                });
            }
        }

        /** The body of the answer; a part that does not start where the server is answers 409 with where it is. */
        private String call(OkHttpClient client, Request.Builder request) throws IOException {
            // The caller's headers go on every request: the status query as well as each part.
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    request.header(entry.getKey(), entry.getValue());
                }
            }
            // Closing the response frees the connection once the body has been read.
            try (Response response = client.newCall(request.build()).execute()) {
                // A 409 is read like a success, because its body tells where the server is; any
                // other error status throws.
                if (!response.isSuccessful() && response.code() != 409) {
                    throw new IOException("HTTP " + response.code());
                }
                return response.body().string();
            }
        }
    }
}
