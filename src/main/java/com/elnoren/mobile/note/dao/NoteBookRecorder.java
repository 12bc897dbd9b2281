/*
 * Stores a short, most-recent-first list of note destinations as JSON in preferences, under one
 * key per account.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.util.PrefUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remembers the places (notebooks, groups) the user last wrote into (at most five, the latest
 * first), as the folder popup's history; each account has its own.
 */
public class NoteBookRecorder {
    private static final int MAX = 5;

    protected String key() {
        // The key ends with the current account's puid, so after an account switch a different
        // list is read and written.
        return "note_folder_history_" + AccountManager.getInstance().getAccount().getPuid();
    }

    public void record(Context context, NoteBook noteBook) {
        add(context, 0, noteBook.getCid(), noteBook.getName());
    }

    /**
     * Puts a place first: a notebook (type 0) or a group (type 1).
     */
    public void add(Context context, int type, String id, String name) {
        List<ForwardHistory> history = getHistory(context);
        // Walks backwards so that removing an entry does not skip the next one. Every earlier
        // entry with the same type and id is dropped, so a place never appears twice. id must not
        // be null.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).getType() == type && id.equals(history.get(i).getId())) {
                history.remove(i);
            }
        }
        ForwardHistory entry = new ForwardHistory();
        entry.setType(type);
        entry.setId(id);
        entry.setName(name);
        history.add(0, entry);
        // For example, five stored entries plus the new one make six, and the last, oldest entry
        // is dropped.
        while (history.size() > MAX) {
            history.remove(history.size() - 1);
        }
        PrefUtil.putString(context, key(), GsonProvider.getGson().toJson(history));
    }

    public List<ForwardHistory> getHistory(Context context) {
        String json = PrefUtil.getString(context, key(), null);
        List<ForwardHistory> history = new ArrayList<>();
        if (json != null) {
            // Arrays.asList returns a fixed-size list, so its items are copied into an ArrayList
            // that add can insert into and remove from. When nothing is saved, the result is an
            // empty list.
            history.addAll(Arrays.asList(GsonProvider.getGson().fromJson(json, ForwardHistory[].class)));
        }
        return history;
    }
}
