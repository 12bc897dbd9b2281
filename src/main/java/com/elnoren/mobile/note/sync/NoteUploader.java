package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sends a stored note to the note server. When the server has it, the note is marked synced
 * (editStatus 0). The callback gets the server's TData (null when the request failed) on the
 * main thread.
 */
public class NoteUploader {
    private static NoteUploader instance;
    private final Context context;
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
        if (note == null) {
            return null;
        }
        note.getAttachments();
        try {
            Request request = new Request.Builder().url(NoteUrls.getUploadNoteUrl())
                    .post(new FormBody.Builder().add("note", GsonProvider.getGson().toJson(note)).build())
                    .build();
            TData<String> result = DataLoaderTask.load(request, String.class);
            if (result.getResult() == 1) {
                Note stored = dao.getNote(cid);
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
}
