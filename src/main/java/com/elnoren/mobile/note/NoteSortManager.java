/*
 * Orders the mixed list of notebooks and notes that a notebook page shows, and writes the
 * notebooks' changed sort values back to storage through NoteManager. sort works in place on the
 * list. saveSort compares each notebook's sort with its stored copy, so a caller reorders the
 * list, assigns new values with setSort and then calls saveSort. getSort and setSort expect every
 * item to be a NoteBook or a Note.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.note.dao.NoteManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The order of a notebook's contents: notebooks before notes; notebooks pinned first, then by
 * sort; notes in their own order (Note.compareTo).
 */
public class NoteSortManager {
    private final Context context;

    public NoteSortManager(Context context) {
        this.context = context;
    }

    public void sort(List<Parcelable> items) {
        Collections.sort(items, new Comparator<Parcelable>() {
            @Override
            public int compare(Parcelable a, Parcelable b) {
                if (a instanceof NoteBook && b instanceof NoteBook) {
                    NoteBook x = (NoteBook) a;
                    NoteBook y = (NoteBook) b;
                    if (x.getTop() != y.getTop()) {
                        // Only top 1 counts as pinned: top 1 against top 0 gives -1, so the pinned
                        // book comes first.
                        return x.getTop() == 1 ? -1 : 1;
                    }
                    // Books with the same pin state fall back to sort ascending; for example, 1.5
                    // comes before 2.0.
                    return Double.compare(x.getSort(), y.getSort());
                }
                if (a instanceof Note && b instanceof Note) {
                    return ((Note) a).compareTo((Note) b);
                }
                // In a mixed pair the notebook always comes before the note.
                return a instanceof NoteBook ? -1 : 1;
            }
        });
    }

    /**
     * Stores the notebooks whose sort changed, marked edited for the next notebook sync.
     */
    public void saveSort(List<Parcelable> items) {
        NoteManager manager = NoteManager.getInstance(context);
        for (Parcelable item : items) {
            if (!(item instanceof NoteBook)) {
                continue;
            }
            NoteBook book = (NoteBook) item;
            NoteBook stored = manager.getNoteBook(book.getCid());
            // Uses an exact double compare. Books missing from storage are skipped, and books
            // whose sort is unchanged are not rewritten.
            if (stored != null && stored.getSort() != book.getSort()) {
                stored.setSort(book.getSort());
                // Only a record with status 0 is moved to 1; any other status is kept as it is.
                if (stored.getEditStatus() == 0) {
                    stored.setEditStatus(1);
                }
                manager.saveNoteBook(stored);
            }
        }
    }

    public static double getSort(Parcelable item) {
        if (item instanceof NoteBook) {
            return ((NoteBook) item).getSort();
        }
        // Any item that is not a NoteBook is cast to Note, so another Parcelable type throws
        // ClassCastException here.
        return ((Note) item).getSort();
    }

    public static void setSort(Parcelable item, double sort) {
        if (item instanceof NoteBook) {
            ((NoteBook) item).setSort(sort);
        } else {
            ((Note) item).setSort(sort);
        }
    }
}
