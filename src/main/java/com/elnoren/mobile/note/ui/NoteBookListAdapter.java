/*
 * Renders a mixed list of NoteBook and Note objects into one reusable row layout and picks the
 * row's content by the item's runtime type. Callers set the flags and the selection lists through
 * the setters and then call notifyDataSetChanged. getView reads the flags and the caller's lists
 * again on every bind, so changes to those lists show after the next redraw. Only a notebook row's
 * check box reacts to taps, and it forwards them to the listener; selecting a note is left to the
 * list's own item clicks.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of notebooks and notes. In edit mode with check boxes, a row's box shows whether it is
 * selected (the selection lists are the caller's); tapping a notebook's box tells the
 * OnNoteBookClickListener. In sort mode notebooks show a drag handle; with options they show that
 * they open.
 */
public class NoteBookListAdapter extends BaseAdapter {

    public interface OnNoteBookClickListener {
        void onNoteBookClick(NoteBook noteBook);
    }

    private final Activity activity;
    /**
     * Held by reference, not copied: the caller fills or replaces its contents and then asks for a
     * redraw. Every element must be a NoteBook or a Note, because getView casts anything that is
     * not a NoteBook to Note.
     */
    private List<Parcelable> items;
    /**
     * Checked with contains, so whether a row shows as checked depends on Note's equals. A null
     * list means no note row is checked.
     */
    private List<Note> selectedNotes;
    private List<NoteBook> selectedNoteBooks;
    /**
     * Defaults to true, so a plain list shows the open mark on notebooks unless a caller turns it
     * off.
     */
    private boolean showOptions = true;
    private boolean editMode;
    private boolean showCheckBox;
    private boolean sortMode;
    private OnNoteBookClickListener onNoteBookClickListener;

    public NoteBookListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setSelectedNotes(List<Note> selectedNotes) {
        this.selectedNotes = selectedNotes;
    }

    public void setSelectedNoteBooks(List<NoteBook> selectedNoteBooks) {
        this.selectedNoteBooks = selectedNoteBooks;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }

    public void setOnNoteBookClickListener(OnNoteBookClickListener listener) {
        this.onNoteBookClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered or
        // reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every piece of view state below is set on each bind, including
        // clearing it. A reused row therefore never keeps another item's check state or listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_note_book, parent, false);
        }
        CheckBox checkBox = convertView.findViewById(R.id.cbSelect);
        TextView titleView = convertView.findViewById(R.id.tvName);
        TextView infoView = convertView.findViewById(R.id.tvInfo);
        TextView markView = convertView.findViewById(R.id.tvMark);
        Object item = getItem(position);
        // Check boxes appear only when both edit mode and showCheckBox are on; otherwise they are
        // GONE and take no space.
        boolean checkable = editMode && showCheckBox;
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // Clears the old listener first, so a recycled note row, which installs none, cannot fire
        // the previous notebook's callback.
        checkBox.setOnClickListener(null);
        if (item instanceof NoteBook) {
            final NoteBook noteBook = (NoteBook) item;
            titleView.setText(noteBook.getName());
            // Any openedState above zero shows 公开; zero or a negative value shows 私密.
            infoView.setText(noteBook.getOpenedState() > 0 ? "公开" : "私密");
            // Sort mode wins over options: the drag mark shows whenever sortMode is set. The open
            // mark shows only when sortMode is off and showOptions is true; otherwise the mark is
            // empty.
            markView.setText(sortMode ? "≡" : showOptions ? "›" : "");
            checkBox.setChecked(selectedNoteBooks != null && selectedNoteBooks.contains(noteBook));
            checkBox.setClickable(true);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNoteBookClickListener != null) {
                        onNoteBookClickListener.onNoteBookClick(noteBook);
                    }
                    // Redraws after the listener runs, so any selection change it made shows in
                    // the box's state.
                    notifyDataSetChanged();
                }
            });
        } else {
            Note note = (Note) item;
            titleView.setText(note.getNoteTitle(activity));
            // Builds a new formatter on every bind using the default locale; Date reads updateTime
            // as epoch milliseconds.
            infoView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    .format(new Date(note.getUpdateTime())));
            // Only a top value of exactly 1 shows the pinned mark; any other value shows nothing.
            markView.setText(note.getTop() == 1 ? "置顶" : "");
            checkBox.setChecked(selectedNotes != null && selectedNotes.contains(note));
            // The box itself does not take taps on note rows, so a note is selected through the
            // list's item click instead.
            checkBox.setClickable(false);
        }
        return convertView;
    }
}
