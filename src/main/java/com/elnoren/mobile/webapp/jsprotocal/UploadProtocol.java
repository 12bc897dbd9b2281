/*
 * Passes upload commands from the page to a bound UploadService and sends each task's events back
 * to the page. The constructor starts the binding. Until the binder arrives, handle only queues
 * raw messages in pending, and onServiceConnected replays them in order. The tag of each task
 * added here is kept in tags, so release can detach the shared listener before unbinding. All
 * listener callbacks go through one send helper, which builds the status message.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.UploadListener;
import com.elnoren.mobile.webapp.UploadService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The page's resumable uploads through {@link UploadService}: {"action":"add","tag","filePath",
 * "fileKey","params":{..}} adds a task, "pause" and "restart" act on the task of "tag". The page
 * hears {"tag","status":"start|progress|pause|success|failure","uploaded","total","response",
 * "error"}.
 */
@JsProtocol(name = "CLIENT_UPLOAD_FILE")
public class UploadProtocol extends BaseJsProtocol {
    /**
     * Raw messages that arrived before the service connected; they are drained once on connect.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Tags of tasks added here, in order, with repeats if the page adds the same tag twice.
     */
    private final List<String> tags = new ArrayList<>();
    private UploadService.UploadBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UploadService.UploadBinder) service;
            // binder is assigned first, so the replayed handle calls run instead of queueing
            // again.
            for (String json : pending) {
                handle(json);
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, new messages queue in pending again until a reconnect.
            binder = null;
        }
    };

    private final UploadListener listener = new UploadListener() {
        @Override
        public void onStart(String tag) {
            send(tag, "start", null, null);
        }

        @Override
        public void onProgress(String tag, long uploaded, long total) {
            // Example: 512 of 2048 bytes sent gives
            // {"tag":..,"status":"progress","uploaded":512,"total":2048}.
            send(tag, "progress", "uploaded", uploaded, "total", total);
        }

        @Override
        public void onPause(String tag) {
            send(tag, "pause", null, null);
        }

        @Override
        public void onSuccess(String tag, String response) {
            send(tag, "success", "response", response);
        }

        @Override
        public void onFailure(String tag, String error) {
            send(tag, "failure", "error", error);
        }

        /** keyValues: the message's other keys, each followed by its value. */
        private void send(String tag, String status, Object... keyValues) {
            try {
                JSONObject message = new JSONObject().put("tag", tag).put("status", status);
                // Walks the arguments in key/value pairs, and an odd trailing key is ignored.
                // start and pause pass a null pair, which putOpt skips, so their messages carry
                // only tag and status.
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    message.putOpt((String) keyValues[i], keyValues[i + 1]);
                }
                sendResult(message.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public UploadProtocol(Activity activity, com.fanzhou.ui.WebClient webClient) {
        super(activity, webClient);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later,
        // so calls made before then go to pending.
        activity.bindService(new Intent(activity, UploadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void handle(String json) {
        if (binder == null) {
            pending.add(json);
            return;
        }
        try {
            JSONObject message = new JSONObject(json);
            // A missing tag throws, so the whole message is dropped and only logged.
            String tag = message.getString("tag");
            String action = message.optString("action");
            if ("add".equals(action)) {
                Map<String, String> params = new HashMap<>();
                JSONObject fields = message.optJSONObject("params");
                // With no params object the iterator is null and the loop body never runs.
                for (Iterator<String> keys = fields == null ? null : fields.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, fields.getString(key));
                }
                Map<String, File> keyNameFile = new HashMap<>();
                File file = new File(message.getString("filePath"));
                // The multipart field name defaults to file. futureIndex below is 0 when absent.
                keyNameFile.put(message.optString("fileKey", "file"), file);
                tags.add(tag);
                binder.addTask(file.getPath(), tag, params, keyNameFile, null, message.optInt("futureIndex"), listener);
            } else if ("pause".equals(action)) {
                binder.pause(tag);
            } else if ("restart".equals(action)) {
                // The listener is attached again before restarting, so the events for this tag
                // reach the page.
                binder.addListener(tag, listener);
                binder.restart(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        // Listeners are removed only while connected; unbindService is called either way.
        if (binder != null) {
            for (String tag : tags) {
                binder.removeListener(tag, listener);
            }
        }
        activity.unbindService(connection);
    }
}
