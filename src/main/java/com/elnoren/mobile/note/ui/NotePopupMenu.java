/*
 * A focusable, full-width popup whose three rows are routed to one of two listener styles. When a
 * Listener is set, it takes every click as discard, save or cancel, and the
 * OnMenuItemClickListener is never consulted. Otherwise the menu-item listener receives choose,
 * create, or the third-row callback. Either pair of setters sets the row texts, and both pairs
 * write the same two views.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A menu at the bottom of the screen with two items and Cancel: the note chooser ("from my notes"
 * / "write note"), or the note screen's leave menu (discard / save a draft).
 */
public class NotePopupMenu extends PopupWindow implements View.OnClickListener {

    public interface OnMenuItemClickListener {
        void onCreateNoteClick();

        void onChooseNoteClick();

        void onThirdItemClick();
    }

    public interface Listener {
        void onDiscard();

        void onSave();

        void onCancel();
    }

    private final TextView firstItem;
    private final TextView secondItem;
    private final TextView cancelItem;
    private OnMenuItemClickListener menuItemClickListener;
    private Listener listener;

    public NotePopupMenu(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_note_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // platforms; a transparent one leaves the look unchanged.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View view = getContentView();
        firstItem = view.findViewById(R.id.tvFirst);
        secondItem = view.findViewById(R.id.tvSecond);
        cancelItem = view.findViewById(R.id.tvCancel);
        firstItem.setOnClickListener(this);
        secondItem.setOnClickListener(this);
        cancelItem.setOnClickListener(this);
    }

    public void setFirstItemText(String text) {
        firstItem.setText(text);
    }

    public void setSecondItemText(String text) {
        secondItem.setText(text);
    }

    /**
     * Writes the same view as setFirstItemText; the name only fits the leave-menu use.
     */
    public void setDiscardText(String text) {
        firstItem.setText(text);
    }

    public void setSaveText(String text) {
        secondItem.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before calling out, so a callback that shows another popup or finishes the
        // activity finds this one already closed.
        dismiss();
        // Listener takes priority: when both listeners are set, the menu-item listener is never
        // called.
        if (listener != null) {
            if (v == firstItem) {
                listener.onDiscard();
            } else if (v == secondItem) {
                listener.onSave();
            } else {
                listener.onCancel();
            }
            return;
        }
        if (menuItemClickListener == null) {
            return;
        }
        // The first item adds notes the user has, the second writes a new one.
        if (v == firstItem) {
            menuItemClickListener.onChooseNoteClick();
        } else if (v == secondItem) {
            menuItemClickListener.onCreateNoteClick();
        } else {
            // In the chooser case the Cancel row maps to onThirdItemClick.
            menuItemClickListener.onThirdItemClick();
        }
    }
}
