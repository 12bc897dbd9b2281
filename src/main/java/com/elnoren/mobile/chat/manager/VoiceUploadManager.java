/*
 * Uploads the local recording of a voice attachment to the cloud disk and reports to registered
 * UploadListeners. addAttachment wraps an Attachment in an UploadAttachment and hands it to
 * upload, which fails at once if the local file is missing, otherwise announces the start and runs
 * a CloudDiskUploadTask on the shared thread pool. On completion the response JSON must carry
 * result true and a non-empty objectId; then the voice stores that id as objectId2 and loses its
 * local path and listeners hear finished, otherwise they hear error.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.clouddisk.CloudDiskUploadTask;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 语音附件的上传：把录音文件传到云盘，记下 objectId2，清掉本地路径，通知监听者。
 */
public class VoiceUploadManager {
    private static VoiceUploadManager instance;
    private final Context context;
    /**
     * Copy-on-write so a listener can add or remove listeners from inside a callback while a
     * notification loop is iterating.
     */
    private final List<UploadListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so this long-lived singleton does not hold on to an
            // activity.
            instance = new VoiceUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    private VoiceUploadManager(Context context) {
        this.context = context;
    }

    public void addListener(UploadListener listener) {
        // Registering the same listener twice is ignored, so it is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public void addAttachment(Attachment attachment, String id, int from) {
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setId(id);
        upload.setFrom(from);
        upload.setAttachmentType(attachment.getAttachmentType());
        upload(upload);
    }

    public void upload(final UploadAttachment upload) {
        final AttVoice voice = upload.getAttachment().getAtt_voice();
        // A missing voice, a null path or a file that does not exist all count as an error, and no
        // task is started.
        File file = voice == null || voice.getLocal_Path() == null ? null : new File(voice.getLocal_Path());
        if (file == null || !file.exists()) {
            for (UploadListener listener : listeners) {
                listener.onUploadError(upload);
            }
            return;
        }
        for (UploadListener listener : listeners) {
            listener.onUploadStarted(upload);
        }
        CloudDiskUploadTask task = new CloudDiskUploadTask(file, context);
        task.setCallback(new CloudDiskUploadTask.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int transferredLength, int total) {
                for (UploadListener listener : listeners) {
                    listener.onUploadProgress(upload, transferredLength, total);
                }
            }

            @Override
            public void onComplete(Result result) {
                // Marked uploaded before the response is checked, so the flag is set even when an
                // error follows.
                upload.setIsUploaded(1);
                String objectId = null;
                try {
                    JSONObject json = new JSONObject(result.getRawData());
                    // Example: {"result":true,"objectId":"abc"} yields abc, while result false or
                    // a missing objectId leaves null; a body that is not JSON throws
                    // JSONException, which is caught below.
                    if (json.optBoolean("result")) {
                        objectId = json.optString("objectId", null);
                    }
                } catch (JSONException | NullPointerException e) {
                    objectId = null;
                }
                if (StringUtil.isEmpty(objectId)) {
                    for (UploadListener listener : listeners) {
                        listener.onUploadError(upload);
                    }
                    return;
                }
                // With the local path cleared, a later upload of the same voice reports an error
                // instead of uploading again.
                voice.setObjectId2(objectId);
                voice.setLocal_Path(null);
                for (UploadListener listener : listeners) {
                    listener.onUploadFinished(upload);
                }
            }
        });
        // Starts the task on the shared executor from ThreadPools; progress and completion come
        // back through the callback above.
        task.executeOnExecutor(ThreadPools.getExecutor());
    }
}
