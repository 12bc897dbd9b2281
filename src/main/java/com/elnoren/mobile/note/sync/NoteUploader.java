/*
 * Uploads one note by cid. upload runs uploadNow on the shared executor and posts the result to
 * the main thread through a Handler built on the main looper. uploadNow reloads the note from
 * NoteDao and replaces local editor images with hosted addresses, blocking until that finishes. It
 * then posts the note as JSON and marks it synced only if the stored copy has not changed since it
 * was read. NoteSyncManager calls uploadNow directly, on its own background thread.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.StringUtil;

import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sends a stored note to the note server, its editor pictures uploaded to the image host first.
 * When the server has it, the note is marked synced (editStatus 0). The callback gets the
 * server's TData (null when the request failed) on the main thread.
 */
public class NoteUploader {
    private static NoteUploader instance;
    private final Context context;
    /**
     * Bound to the main looper so that callbacks reach the UI thread whichever pool thread
     * finished the upload.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NoteUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NoteUploader getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteUploader(context);
        }
        return instance;
    }

    public void upload(final String cid, final TaskCallback callback) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final TData<String> result = uploadNow(cid);
                // With a null callback the result is simply dropped; the upload and its database
                // update still happen.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPostExecute(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads on the calling thread.
     */
    TData<String> uploadNow(String cid) {
        NoteDao dao = NoteDao.getInstance(context);
        Note note = dao.getNote(cid);
        // A cid with no stored note gives null, the same value the callback gets for a failed
        // request.
        if (note == null) {
            return null;
        }
        note.getAttachments();
        try {
            EditorData editorData = note.getEditorData();
            // Only a note with non-empty editor HTML goes through the image step; a plain note is
            // posted as it is.
            if (editorData != null && !StringUtil.isEmpty(editorData.getContent())) {
                String content = prepareHtmlImages(editorData.getContent());
                // A failed picture upload cancels the whole note upload: nothing is posted and the
                // note keeps its pending status.
                if (content == null) {
                    return null;
                }
                editorData.setContent(content);
                // Both the editor data and the note's content get the rewritten HTML, because both
                // are serialized into the posted JSON.
                note.setContent(content);
            }
            Request request = new Request.Builder().url(NoteUrls.getUploadNoteUrl())
                    .post(new FormBody.Builder().add("note", GsonProvider.getGson().toJson(note)).build())
                    .build();
            TData<String> result = DataLoaderTask.load(request, String.class);
            if (result.getResult() == 1) {
                Note stored = dao.getNote(cid);
                // The note is read again and compared by updateTime. For example, if the upload
                // sent the version saved at 1000 but the user saved again at 1005, the row stays
                // pending, so the newer version goes up on the next sync.
                if (stored != null && stored.getUpdateTime() == note.getUpdateTime()) {
                    stored.setEditStatus(0);
                    dao.saveNote(stored);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The editor HTML with its local pictures uploaded to the image host and their addresses
     * swapped in (EditorContentManager.prepareHtmlImages), or null when an upload failed. Waits
     * for the upload, whose answer comes on the main thread, so it is not called there.
     */
    private String prepareHtmlImages(String html) throws InterruptedException {
        // A one-element array lets the anonymous callback hand back its string, since it can only
        // capture final locals.
        final String[] prepared = new String[1];
        // A count of one: either callback releases the waiting thread, and onFailure leaves
        // prepared[0] null.
        final CountDownLatch done = new CountDownLatch(1);
        EditorContentManager.getInstance(context).prepareHtmlImages(html, new EditorContentManager.ContentCallback() {
            @Override
            public void onSuccess(String processedContent) {
                prepared[0] = processedContent;
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }
        });
        // Blocks until one of the callbacks runs; an interrupt throws InterruptedException, which
        // uploadNow turns into a null result.
        done.await();
        return prepared[0];
    }
}
