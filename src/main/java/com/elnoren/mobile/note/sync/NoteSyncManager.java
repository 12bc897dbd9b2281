/*
 * Runs a two-way note sync: push sends local notes with status 1 or 3 through NoteUploader and,
 * when asked, sends deletions for status 2. The pull then fetches the server's notebook and note
 * lists in one request. Those lists are saved as synced, except where a local row still has unsent
 * changes. Pushing first means local edits reach the server before the pull skips their rows. sync
 * runs everything on the thread pool, syncNote uploads one note asynchronously, and syncNow blocks
 * the calling thread.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Brings the note server up to date with the notes changed here: new and edited notes are
 * uploaded, deleted ones deleted there and then here; then takes the server's notes.
 */
public class NoteSyncManager {
    private static NoteSyncManager instance;
    private final Context context;

    private NoteSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NoteSyncManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteSyncManager(context);
        }
        return instance;
    }

    /**
     * In the background: uploads every new or edited note and, with deletes, sends the deletions.
     */
    public void sync(final boolean deletes) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncNow(deletes);
            }
        });
    }

    /**
     * Uploads one note; the callback (may be null) gets the server's TData.
     */
    public void syncNote(String cid, TaskCallback callback) {
        NoteUploader.getInstance(context).upload(cid, callback);
    }

    /**
     * Syncs on the calling thread, then takes the server's notebooks and notes that are not
     * changed here.
     */
    public void syncNow(boolean deletes) {
        // Push runs before the pull, so local changes are sent before the server's lists are read.
        push(deletes);
        try {
            TData<String> result = DataLoaderTask.load(new Request.Builder().url(NoteUrls.getNoteListUrl()).build(),
                    String.class);
            // A failed list request ends the sync quietly; the push above has already happened.
            if (result.getResult() != 1) {
                return;
            }
            // The answer's data is a JSON object holding a "notebooks" array and a "notes" array,
            // each parsed with the shared Gson.
            JsonObject data = new JsonParser().parse(result.getData()).getAsJsonObject();
            NoteManager manager = NoteManager.getInstance(context);
            for (NoteBook book : GsonProvider.getGson().fromJson(data.get("notebooks"), NoteBook[].class)) {
                NoteBook local = manager.getNoteBook(book.getCid());
                // A server notebook is taken only when there is no local row or the local row is
                // synced. For example, a local row with status 1 keeps its edit and is not
                // overwritten.
                if (local == null || local.getEditStatus() == 0) {
                    // The server's copy is by definition in step, so it is stored with status 0
                    // whatever value it carried.
                    book.setEditStatus(0);
                    manager.saveNoteBook(book);
                }
            }
            NoteDao dao = NoteDao.getInstance(context);
            for (Note note : GsonProvider.getGson().fromJson(data.get("notes"), Note[].class)) {
                Note local = dao.getNote(note.getCid());
                // Notes follow the same rule as notebooks: a local note with pending changes
                // (status other than 0) wins over the server's copy.
                if (local == null || local.getEditStatus() == 0) {
                    note.setEditStatus(0);
                    dao.saveNote(note);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void push(boolean deletes) {
        NoteDao dao = NoteDao.getInstance(context);
        NoteUploader uploader = NoteUploader.getInstance(context);
        // Statuses 1 and 3 are the two pending-upload marks; each note is uploaded on this thread
        // in turn, and a failed upload leaves its status for the next run.
        for (int status : new int[]{1, 3}) {
            for (Note note : dao.getNotes(status, null)) {
                uploader.uploadNow(note.getCid());
            }
        }
        // Without deletes, notes marked 2 stay marked and are sent on a later sync(true).
        if (!deletes) {
            return;
        }
        for (Note note : dao.getNotes(2, null)) {
            try {
                Request request = new Request.Builder().url(NoteUrls.getDeleteNoteUrl())
                        .post(new FormBody.Builder().add("cid", note.getCid()).build()).build();
                TData<String> result = DataLoaderTask.load(request, String.class);
                // The local note is deleted only after the server answers 1; otherwise it stays
                // marked 2 and is retried next time.
                if (result.getResult() == 1) {
                    dao.deleteNote(note);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
