/*
 * Pushes each locally changed notebook to the note server and updates the local store once the
 * server accepts it. getInstance keeps one instance per application context, sync hands syncNow to
 * the shared thread pool, and syncNow walks NoteManager's changed notebooks. A deletion is posted
 * as its cid alone; any other change is posted as the whole notebook in JSON. A notebook the
 * server does not answer with result 1, or whose call throws, keeps its edit status.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.to.TData;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Brings the note server up to date with the notebooks changed here (new, edited, moved in the
 * order, deleted).
 */
public class NoteBookSyncManager {
    private static NoteBookSyncManager instance;
    private final Context context;

    private NoteBookSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NoteBookSyncManager getInstance(Context context) {
        // A new instance is made whenever the caller's application context differs from the kept
        // one, so the stored context matches the latest caller.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteBookSyncManager(context);
        }
        return instance;
    }

    public void sync() {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncNow();
            }
        });
    }

    /**
     * Syncs on the calling thread.
     */
    public void syncNow() {
        NoteManager manager = NoteManager.getInstance(context);
        for (NoteBook book : manager.getChangedNoteBooks()) {
            try {
                // Edit status 2 selects the delete request; every other changed notebook is sent
                // as a save.
                boolean deleted = book.getEditStatus() == 2;
                FormBody form = deleted ? new FormBody.Builder().add("cid", book.getCid()).build()
                        : new FormBody.Builder().add("notebook", GsonProvider.getGson().toJson(book)).build();
                Request request = new Request.Builder()
                        .url(deleted ? NoteUrls.getDeleteNoteBookUrl() : NoteUrls.getSaveNoteBookUrl())
                        .post(form).build();
                TData<String> result = DataLoaderTask.load(request, String.class);
                // Any result other than 1 skips the notebook without touching its local row, so it
                // is still among the changed ones.
                if (result.getResult() != 1) {
                    continue;
                }
                if (deleted) {
                    // The local row is removed only after the server confirmed the deletion.
                    manager.remove(book);
                } else if (GsonProvider.getGson().toJson(book).equals(
                        GsonProvider.getGson().toJson(manager.getNoteBook(book.getCid())))) {
                    // Marked synced only while the row is still the copy that was sent: an edit
                    // made meanwhile stays changed for the next sync.
                    book.setEditStatus(0);
                    manager.saveNoteBook(book);
                }
            } catch (Exception e) {
                // One notebook's failure is logged and the loop goes on with the next.
                e.printStackTrace();
            }
        }
    }
}
