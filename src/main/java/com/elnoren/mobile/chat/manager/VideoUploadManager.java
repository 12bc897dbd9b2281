/*
 * Queues local video attachments for upload, keeps them in one shared static queue, and writes the
 * server's answer back into notes. An entry enters through enqueue, addPending or addAttachment
 * and then goes through startUploads to upload. upload grabs a frame and sends it as a cover, then
 * sends the video file with CloudDiskUploadTask, storing the cover URL, or an empty string, with
 * the video. On success the response's objectId is stored as objectId2 and the local path is
 * cleared, and matching note attachments are rewritten, saved and synced. Registered listeners
 * hear about start, progress, finish and error. Every field is static, and the static methods rely
 * on the context stored by getInstance, so getInstance must run before any upload starts.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.CloudDiskUploadTask;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.sync.NoteSyncManager;
import com.elnoren.mobile.note.ui.NoteEditor;
import com.elnoren.mobile.util.ImageUploader;
import com.elnoren.mobile.util.UriUtil;
import com.fanzhou.loader.Result;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance holds no state of its own; every field is static, so the queue, listeners and
 * current task are shared process-wide by instance and static callers alike.
 */
public class VideoUploadManager {

    /**
     * Null until getInstance has run once; upload and the completion callback pass it to NoteDao,
     * NoteSyncManager, EditorContentManager and CloudDiskUploadTask.
     */
    private static Context appContext;

    /**
     * Entries are identified by local file path, source (getFrom) and id. They stay here after a
     * failed upload and leave only on success, on a missing file in upload, when replaced by
     * enqueue or addAttachment, or through cancelAll.
     */
    private static ArrayList<UploadAttachment> uploadQueue = new ArrayList<>();

    /**
     * A HashSet, so adding the same listener twice registers it once; every notification loop
     * skips null entries.
     */
    private static Set<UploadListener> listeners = new HashSet<>();

    /**
     * Runs the video file upload tasks, separately from the cover frame uploads below.
     */
    private static Executor uploadExecutor = ThreadPools.create(99);
    private static Executor frameExecutor = ThreadPools.create(99);

    private static String currentPath = "";

    private static boolean loaded;
    private static float uploadWeight = 0.2f;

    private static VideoUploadManager instance;

    /**
     * Holds only the most recently started video task: each startUploadTask overwrites it, and
     * cancelAll stops only the task held here.
     */
    private static CloudDiskUploadTask uploadTask;

    private VideoUploadManager(Context context) {
        appContext = context;
    }

    /**
     * The first caller's context decides appContext; contexts passed on later calls are ignored
     * because the instance already exists.
     */
    public static VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Starts the cover-then-video chain when the local file exists. Otherwise it reports an error,
     * removes the video from its note and drops the entry from the queue, so the same file can be
     * enqueued again later.
     */
    public static void upload(UploadAttachment uploadAttachment) {
        String file_path = uploadAttachment.getAttachment().getAtt_video().getFile_path();
        File file = new File(file_path);
        AttVideo attVideo = uploadAttachment.getAttachment().getAtt_video();
        if (file.exists() && attVideo != null) {

            // Without a frame the cover upload fails at once and the video goes up without a
            // cover.
            uploadCover(file, getVideoFrame(file.getPath()), uploadAttachment, attVideo.getVideoLength(), attVideo.getFileLength(),
                    attVideo.getFileTitle(), attVideo.getType());
        } else {
            // Listeners hear of the error before the note is changed and before the entry leaves
            // the queue.
            for (UploadListener listener : listeners) {
                if (listener != null) {
                    listener.onUploadError(uploadAttachment);
                }
            }

            // Only entries that come from a note and carry an id touch the database; the note copy
            // is found by its local file path.
            if (!TextUtils.isEmpty(uploadAttachment.getId()) && attVideo != null && uploadAttachment.getFrom() == Constants.FROM_NOTE) {

                Note note = NoteDao.getInstance(appContext).getNote(uploadAttachment.getId());
                if (note != null) {
                    ArrayList<Attachment> attachments = note.getAttachment();
                    if (attachments != null) {
                        for (Attachment attachment : attachments) {
                            // Attachment type 29 is the video type throughout this class;
                            // createUploadAttachment and addAttachment set it.
                            if (attachment.getAttachmentType() == 29) {
                                AttVideo attVideo1 = attachment.getAtt_video();
                                if (attVideo1 != null && TextUtils.equals(attVideo1.getFile_path(), attVideo.getFile_path())) {
                                    // Removing inside a for-each is only survivable because of the
                                    // break just below; another step over the changed ArrayList
                                    // would throw ConcurrentModificationException.
                                    attachments.remove(attachment);
                                    note.setAttachment(attachments);
                                    NoteDao.getInstance(appContext).saveNote(note);
                                    // The note is saved locally first and then synced, so the
                                    // server copy also loses the missing video.
                                    NoteSyncManager.getInstance(appContext).syncNote(note.getCid(), (TaskCallback) null);
                                    break;
                                }
                            }
                        }
                    }
                }

            }
            uploadQueue.remove(uploadAttachment);
        }
    }

    /**
     * Returns the frame MediaMetadataRetriever picks when no time is given, or null when
     * setDataSource or extraction throws; upload then passes the null on and the video goes up
     * with an empty cover URL.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);// videoPath 本地视频的路径
            return media.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Runs on both the success path and the failure path, so the retriever is released
                // even when no frame was taken.
                media.release();
            } catch (IOException e) {
                // SDK 29 and later declare the exception; the frame is already taken.
            }
        }
    }

    /**
     * fileLength is not passed on; the completion callback records file.length() instead. The
     * weight is 0, so reported progress is the raw transferred count.
     */
    private static void startUpload(File file, UploadAttachment uploadAttachment, long videoLength, long fileLength, String title, String type, String url) {
        startUploadTask(file, uploadAttachment, videoLength, title, type, url, 0.0f);
    }

    private static void startUploadTask(File file, UploadAttachment uploadAttachment, long videoLength, String title, String type, String url, float weight) {
        uploadTask = new CloudDiskUploadTask(file, appContext);
        // Captured when the task is created, so the stored createTime is the start of the upload,
        // not its end.
        long createTime = System.currentTimeMillis();

        // The callback captures every argument, so concurrent uploads each update their own
        // UploadAttachment even though uploadTask keeps only the latest task.
        uploadTask.setCallback(new CloudDiskUploadTask.UploadCallback() {
            @Override
            public void onComplete(Result result) {

                // Success requires a non-empty body whose "result" is true and whose "objectId" is
                // non-empty; every other outcome notifies onUploadError.
                String raw = result.getRawData();
                if (!TextUtils.isEmpty(raw)) {
                    try {
                        // Parses the body; malformed JSON ends in the JSONException handler, which
                        // reports an error.
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(raw);
                        if (jsonObject.optBoolean("result")) {
                            String objectId = jsonObject.optString("objectId");
                            // optString yields an empty string for a missing key, so a response
                            // with no resid still succeeds and stores an empty resid.
                            String resid = jsonObject.optString("resid");
                            String puid = jsonObject.optString("puid");
                            if (StringUtil.isEmpty(objectId)) {
                                for (UploadListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onUploadError(uploadAttachment);
                                    }
                                }
                            } else {
                                // If the attachment is null or not type 29, no listener is told
                                // anything and the entry stays queued; only isUploaded becomes 1
                                // at the end.
                                Attachment attachment = uploadAttachment.getAttachment();
                                if (attachment != null && uploadAttachment
                                        .getAttachmentType() == 29) {
                                    AttVideo attVideo = attachment.getAtt_video();
                                    if (attVideo != null) {
                                        attVideo.setResid(resid);
                                        attVideo.setCreateTime(createTime);
                                        attVideo.setFileLength(file.length());
                                        attVideo.setVideoLength(videoLength);
                                        // The old url and objectId are cleared and the server id
                                        // goes into objectId2, the field that enqueue, addPending,
                                        // startUploads and addAttachment check to skip videos
                                        // already uploaded.
                                        attVideo.setUrl(null);
                                        attVideo.setObjectId(null);
                                        attVideo.setObjectId2(objectId);
                                        attVideo.setFileTitle(title);
                                        attVideo.setType(type);
                                        attVideo.setCoverUrl(url);

                                        // The database copies are separate from this attachment
                                        // object, so each note's matching video is found and given
                                        // the same fields.
                                        if (!TextUtils.isEmpty(uploadAttachment.getId()) && uploadAttachment.getFrom() == Constants.FROM_NOTE) {
                                            Note note = NoteDao.getInstance(appContext).getNote(uploadAttachment.getId());
                                            String id = uploadAttachment.getId();
                                            if (note != null && note.getAttachment() != null) {

                                                ArrayList<Attachment> attachments = note.getAttachment();
                                                if (!attachments.isEmpty()) {
                                                    for (Attachment attachment1 : attachments) {
                                                        if (attachment1.getAttachmentType() == 29) {
                                                            AttVideo attVideo1 = attachment1.getAtt_video();
                                                            // Matching is by local file path, which still holds
                                                            // on attVideo because this entry's own path is
                                                            // cleared only after both note passes and the
                                                            // listener calls.
                                                            if (attVideo1 != null && TextUtils.equals(attachment1.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                                                attVideo1.setResid(resid);
                                                                attVideo1.setUrl(null);
                                                                attVideo1.setObjectId(null);

                                                                attVideo1.setObjectId2(objectId);
                                                                attVideo1.setType(type);
                                                                // The note's copy loses its local path, so later
                                                                // passes over that note skip it even before checking
                                                                // objectId2.
                                                                attVideo1.setFile_path(null);
                                                                attVideo1.setCoverUrl(url);
                                                                attVideo1.setFileLength(file.length());
                                                                attVideo1.setVideoLength(videoLength);

                                                                attVideo1.setCreateTime(createTime);
                                                                attachment1.setAtt_video(attVideo1);
                                                                note.setAttachment(attachments);

                                                                if (note.getEditorData() != null) {
                                                                    // The editor content is updated from the upload's
                                                                    // attachment, not from the note's attachment1, whose
                                                                    // fields were just set to the same values.
                                                                    note.setEditorData(EditorContentManager.getInstance(appContext).updateAttachmentInContent(note.getEditorData().getId(), attachment));
                                                                }
                                                                NoteDao.getInstance(appContext).saveNote(note);
                                                                NoteSyncManager.getInstance(appContext).syncNote(note.getCid(), (TaskCallback) null);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // A note edited under a temporary id is written a
                                            // second time under the id with the prefix stripped,
                                            // for example TEMP_ID_PREFIX followed by 42 also
                                            // updates note 42, so both copies get the server ids.
                                            if (id.startsWith(NoteEditor.TEMP_ID_PREFIX)) {
                                                    Note note1 = NoteDao.getInstance(appContext).getNote(id.replaceFirst(NoteEditor.TEMP_ID_PREFIX, ""));
                                                    if (note1 != null && note1.getAttachment() != null) {
                                                        ArrayList<Attachment> attachments = note1.getAttachment();
                                                        if (!attachments.isEmpty()) {
                                                            for (Attachment attachment1 : attachments) {
                                                                if (attachment1.getAttachmentType() == 29) {
                                                                    AttVideo attVideo1 = attachment1.getAtt_video();
                                                                    if (attVideo1 != null && TextUtils.equals(attachment1.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                                                        attVideo1.setResid(resid);
                                                                        attVideo1.setUrl(null);
                                                                        attVideo1.setObjectId(null);

                                                                        attVideo1.setObjectId2(objectId);
                                                                        attVideo1.setType(type);
                                                                        attVideo1.setFile_path(null);
                                                                        attVideo1.setCoverUrl(url);
                                                                        attVideo1.setFileLength(file.length());
                                                                        attVideo1.setVideoLength(videoLength);
                                                                        attVideo1.setCreateTime(createTime);
                                                                        attachment1.setAtt_video(attVideo1);
                                                                        note1.setAttachment(attachments);

                                                                        if (note1.getEditorData() != null) {
                                                                            note1.setEditorData(EditorContentManager.getInstance(appContext).updateAttachmentInContent(note1.getEditorData().getId(), attachment));
                                                                        }
                                                                        NoteDao.getInstance(appContext).saveNote(note1);
                                                                        NoteSyncManager.getInstance(appContext).syncNote(note1.getCid(), (TaskCallback) null);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                            }

                                        }
                                    }
                                    // Listeners are told after every note has been saved, and
                                    // before the path is cleared, so they can still match the
                                    // attachment by its local path.
                                    attachment.setAtt_video(attVideo);
                                    for (UploadListener listener : listeners) {
                                        if (listener != null) {
                                            listener.onUploadFinished(uploadAttachment);
                                        }
                                    }
                                    // Clearing the path last keeps every path-based lookup above
                                    // working; after this getUploadStatus returns -1 for this
                                    // attachment.
                                    attachment.getAtt_video().setFile_path(null);
                                    // Only this success branch removes the entry; every error
                                    // branch leaves it queued with isUploaded 1.
                                    uploadQueue.remove(uploadAttachment);
                                }
                            }
                        } else {
                            // The server answered but "result" was false or missing.
                            for (UploadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onUploadError(uploadAttachment);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        for (UploadListener listener : listeners) {
                            if (listener != null) {
                                listener.onUploadError(uploadAttachment);
                            }
                        }
                    }
                } else {
                    // An empty or null body counts as a failed upload.
                    for (UploadListener listener : listeners) {
                        if (listener != null) {
                            listener.onUploadError(uploadAttachment);
                        }
                    }
                }
                // Set on every outcome, not only on success, so getPendingCount stops counting
                // failed entries and enqueue or addAttachment treat them as finished and replace
                // them.
                uploadAttachment.setIsUploaded(1);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int transferredLength, int total) {
                for (UploadListener listener : listeners) {
                    if (listener != null) {
                        // Blends the total and the transferred count by weight: with weight 0.2,
                        // total 1000 and 500 transferred it reports 200 + 400 = 600. With the
                        // weight of 0 that startUpload passes it reports 500.
                        listener.onUploadProgress(uploadAttachment, (int) (total * weight + transferredLength * (1 - weight)), total);
                    }
                }
            }
        });
        // Runs on uploadExecutor; completion and progress arrive through the callback above.
        uploadTask.executeOnExecutor(uploadExecutor);
    }

    /**
     * The video upload starts whether the cover succeeds or not; only the cover URL differs.
     */
    private static void uploadCover(File file, Bitmap bitmap, UploadAttachment uploadAttachment, long videoLength, long fileLength, String title, String type) {
        uploadBitmap(appContext, bitmap, new ImageUploader.OnUploadListener() {
            @Override
            public void onSuccess(List<String> data) {
                // One video upload starts per URL in the list, so an empty list starts none and
                // the entry is never completed.
                for (String url : data) {
                    startUpload(file, uploadAttachment, videoLength, fileLength, title, type, url);
                }
            }

            @Override
            public void onFailure(String err) {
                // A failed cover, including a null frame, stores an empty cover URL.
                startUpload(file, uploadAttachment, videoLength, fileLength, title, type, "");
            }
        });
    }

    /**
     * With a null bitmap the listener's onFailure runs at once on the calling thread and no task
     * is created.
     */
    public static void uploadBitmap(Context context, Bitmap bitmap, ImageUploader.OnUploadListener listener) {
        if (bitmap == null) {
            listener.onFailure("no frame");
            return;
        }
        // BitmapUploadTask reports through the given listener; it runs on frameExecutor, apart
        // from the video uploads.
        new BitmapUploadTask(context, bitmap, listener).executeOnExecutor(frameExecutor);
    }

    public void addListener(UploadListener listener) {
        // Listeners stay registered until removeListener; the set is static, so they outlive the
        // caller's instance reference.
        listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueue(UploadAttachment uploadAttachment) {
        // A video that already has objectId2 is already uploaded and is not queued again.
        if (!TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getObjectId2())) {
            return;
        }

        // Without a local path there is nothing to upload.
        if (TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
            return;
        }
        for (UploadAttachment addedUploadAttachment : uploadQueue) {
            // A duplicate must match on attachment type, local path, source and id together.
            if (addedUploadAttachment.getAttachmentType() == uploadAttachment.getAttachmentType()) {
                if (TextUtils.equals(uploadAttachment.getAttachment().getAtt_video().getFile_path(), addedUploadAttachment.getAttachment().getAtt_video().getFile_path())
                        && uploadAttachment.getFrom() == addedUploadAttachment.getFrom()
                        && TextUtils.equals(addedUploadAttachment.getId(), uploadAttachment.getId())) {
                    // isUploaded 0 means the earlier upload is still running, so the new request
                    // is dropped.
                    if (addedUploadAttachment.getIsUploaded() == 0) {
                        return;
                    } else {
                        // A finished entry, whether it succeeded or failed, is replaced by the new
                        // one; the break keeps the for-each from stepping past the removal.
                        uploadQueue.remove(addedUploadAttachment);
                        break;
                    }
                }
            }

        }
        uploadQueue.add(uploadAttachment);
        ArrayList<UploadAttachment> tempUploads = new ArrayList<>();
        tempUploads.add(uploadAttachment);
        // Only the new entry is started, not the whole queue.
        startUploads(tempUploads);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void addPending(ArrayList<UploadAttachment> uploadAttachments) {
        if (uploadAttachments.isEmpty()) {
            return;
        }


        for (int i = 0; i < uploadAttachments.size(); i++) {
            UploadAttachment uploadAttachment = uploadAttachments.get(i);


            if (!TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getObjectId2())) {
                uploadAttachments.remove(i);  //已经有objectId2了
                // Stepping i back after remove makes the loop visit the element that slid into
                // index i; removing index 2 of five moves the old index 3 to 2, which is checked
                // next.
                i--;
                continue;
            }
            if (TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
                uploadAttachments.remove(i);
                i--;
                continue;
            }
            boolean had = false;
            // Unlike enqueue, any queued match, finished or not, drops the new entry, so
            // addPending never restarts a failed upload.
            for (UploadAttachment addedUploadAttachment : uploadQueue) {
                if (addedUploadAttachment.getAttachmentType() == uploadAttachment.getAttachmentType()) {
                    if (TextUtils.equals(uploadAttachment.getAttachment().getAtt_video().getFile_path(), addedUploadAttachment.getAttachment().getAtt_video().getFile_path())
                            && uploadAttachment.getFrom() == addedUploadAttachment.getFrom()
                            && TextUtils.equals(addedUploadAttachment.getId(), uploadAttachment.getId())) {
                        had = true;
                        break;
                    }
                }
            }
            if (had) {
                uploadAttachments.remove(i);
                i--;
            }
        }
        if (!uploadAttachments.isEmpty()) {
            // The same list object is queued and started, so each entry ends up both in
            // uploadQueue and in the caller's list.
            uploadQueue.addAll(uploadAttachments);
            startUploads(uploadAttachments);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void startUploads(ArrayList<UploadAttachment> uploadAttachments) {
        if (uploadAttachments == null || uploadAttachments.isEmpty()) {
            return;
        }

        for (int i = 0; i < uploadAttachments.size(); i++) {
            UploadAttachment uploadAttachment = uploadAttachments.get(i);
            // Null entries and non-video entries are skipped silently, with no listener call.
            if (uploadAttachment != null && uploadAttachment.getAttachmentType() == 29) {
                Attachment attachment = uploadAttachment.getAttachment();
                AttVideo attVideo = attachment.getAtt_video();
                if (attVideo == null || !TextUtils.isEmpty(attVideo.getObjectId2())) {
                    continue;  //已经有objectId2了
                }
                if (TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                    continue;
                }
                for (UploadListener listener : listeners) {
                    if (listener != null) {
                        // onUploadStarted fires before upload runs, so a missing file yields a
                        // start event followed at once by an error event.
                        listener.onUploadStarted(uploadAttachment);
                    }
                }
                VideoUploadManager.upload(uploadAttachment);
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void addAttachment(Attachment attachment, String id, int type) {
        if (attachment == null || attachment.getAttachmentType() != 29 || TextUtils.isEmpty(id)) {
            return;
        }
        if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
            return;  //已经有objectId2了
        }

        if (TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
            return;
        }
        // A finished matching entry is reset to not-uploaded and re-enqueued so it restarts
        // instead of being duplicated; a live one is left running.
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment uploadAttachment = uploadQueue.get(i);
            // Unlike enqueue, this match ignores the queued entry's attachment type and uses only
            // path, source and id.
            if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) &&
                    TextUtils.equals(attachment.getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path())
                    && type == uploadAttachment.getFrom() && TextUtils.equals(id, uploadAttachment.getId())) {
                if (uploadAttachment.getIsUploaded() == 0) {
                    return;
                }
                // Removing the entry first means enqueue finds no duplicate, so it re-adds the
                // entry and starts it.
                uploadQueue.remove(i);
                uploadAttachment.setIsUploaded(0);
                // The queued entry keeps its own attachment object; the attachment passed in here
                // is used only for matching.
                enqueue(uploadAttachment);
                return;
            }
        }

        // No queued match, so a fresh not-uploaded entry is built and goes through enqueue's
        // checks.
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setId(id);
        uploadAttachment.setFrom(type);
        uploadAttachment.setAttachmentType(29);
        uploadAttachment.setIsUploaded(0);
        enqueue(uploadAttachment);
    }

    /**
     * 返回附件是否上传完毕
     */
    public int getUploadStatus(Attachment attachment, int type, String id) {
        // Returns -1 for a null or non-video attachment, for an empty local path and when no
        // queued entry matches; otherwise returns the entry's isUploaded, 0 while running and 1
        // once finished with any outcome.
        if (attachment == null || attachment.getAttachmentType() != 29) {
            return -1;
        }
        int uploadStaus = -1; //-1:未添加到上传列表
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment uploadAttachment = uploadQueue.get(i);
            // An attachment whose path was cleared after a successful upload returns -1 here, just
            // like one that was never queued.
            if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) &&
                    TextUtils.equals(attachment.getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path())
                    && type == uploadAttachment.getFrom() && TextUtils.equals(id, uploadAttachment.getId())) {
                uploadStaus = uploadAttachment.getIsUploaded();
                break;
            }
        }
        return uploadStaus;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static UploadAttachment createUploadAttachment(Context context, Uri uri, String id, int type) {
        if (uri == null) {
            return null;
        }
        File file = null;
        String fileTitle = "";
        String fileType = "";
        long duration = 0;
        long length = 0;
        // Content URIs are read through MediaStore columns first; any other URI is treated as a
        // file path.
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            // A null cursor or an empty result leaves file null, which ends in the invalid-file
            // toast below.
            if (cursor != null && cursor.moveToFirst()) {
                String videoDataPath = "";
                try {
                    fileTitle = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    videoDataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // MediaStore gives milliseconds; like the file fallbacks, the duration is kept
                    // in seconds.
                    duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                    length = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    if (!TextUtils.isEmpty(videoDataPath)) {
                        file = new File(videoDataPath);
                        // The type is the text after the last dot of the file name:
                        // "/sdcard/v/a.b.mp4" gives "a.b.mp4" and then "mp4". A name with no dot
                        // gives back the whole name, since lastIndexOf returns -1.
                        fileType = videoDataPath.substring(videoDataPath.lastIndexOf("/") + 1, videoDataPath.length());
                        fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType.length());
                    }
                    cursor.close();
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    String videoPath = UriUtil.getPath(context, uri);
                    file = new File(videoPath);
                    if (file.isFile()) {

                        try {

                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(videoPath);
                            String sduration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // In this fallback the type comes from the URI's path, not from the
                            // resolved file path.
                            fileType = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                            fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType.length());
                            fileTitle = file.getName();
                            length = file.length();
                            // A missing duration makes parseLong throw; the exception is caught
                            // and printed, and any fields set before it keep their values.
                            duration = Long.parseLong(sduration) / 1000;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // A plain file or path URI: the same metadata steps run on uri.getPath().
            file = new File(uri.getPath());
            if (file.isFile()) {
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(uri.getPath());
                    String sduration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    fileType = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType.length());
                    fileTitle = file.getName();
                    length = file.length();
                    duration = Long.parseLong(sduration) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Each failed path that leaves no regular file ends here, whichever branch produced it.
        if (file == null || !file.isFile()) {
            ToastUtil.showToast(context, "无效视频文件");
            return null;
        }
        // The limit is 200 × 1024 × 1024 = 209,715,200 bytes, checked against the file's real
        // length, not the MediaStore size.
        if (file.length() > 200 * 1024 * 1024) {
            ToastUtil.showToast(context, "视频文件超过200M");
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        AttVideo attVideo = new AttVideo();
        // length is the MediaStore SIZE or file.length(), and stays 0 when the metadata read
        // failed.
        attVideo.setFileLength(length);
        attVideo.setFile_path(file.getPath());
        attVideo.setFileTitle(fileTitle);
        attVideo.setVideoLength(duration);
        attVideo.setType(fileType);
        attachment.setAtt_video(attVideo);
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(29);
        uploadAttachment.setIsUploaded(0);
        uploadAttachment.setId(id);
        uploadAttachment.setFrom(type);
        return uploadAttachment;
    }

    /**
     * Counts entries still running (isUploaded not 1); failed entries are marked 1 and so are not
     * counted.
     */
    public int getPendingCount() {
        if (uploadQueue.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (UploadAttachment uploadAttachment : uploadQueue) {
            if (uploadAttachment != null) {
                if (uploadAttachment.getIsUploaded() != 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Empties the queue and stops only the task held in uploadTask; listeners are not notified.
     */
    public void cancelAll() {
        try {
            uploadQueue.clear();
            if (uploadTask != null) {
                // Exceptions from stopping or cancelling are printed and swallowed, so the queue
                // stays cleared either way.
                uploadTask.stopUpload();
                uploadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
