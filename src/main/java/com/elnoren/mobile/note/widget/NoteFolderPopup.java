/*
 * Builds a vertical list of text rows inside a focusable PopupWindow: two fixed rows, then one row
 * per forward history entry from NoteBookRecorder, each tagged with the entry's id. Clicks go
 * straight to the listener, so setListener must be called before the popup is shown. create must
 * run before setSelectedFolder, which walks the rows that create built.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.note.dao.NoteBookRecorder;

import java.util.List;

/**
 * The note screen's folder menu: choose a notebook, choose a group, or one of the places written
 * to before (the selected one marked).
 */
public class NoteFolderPopup {

    public interface Listener {
        void onSelectNoteBook();

        void onSelectGroup();

        void onForwardHistorySelected(ForwardHistory history);
    }

    private LinearLayout content;
    private Listener listener;
    private List<ForwardHistory> history;

    public PopupWindow create(Context context) {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // History is reloaded on every create, so each new popup lists the latest places.
        history = new NoteBookRecorder().getHistory(context);
        addItem("选择笔记本", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectNoteBook();
            }
        });
        addItem("选择小组", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectGroup();
            }
        });
        for (final ForwardHistory place : history) {
            addItem(place.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onForwardHistorySelected(place);
                }
            }).setTag(place.getId());
        }
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is given because PopupWindow on older platform versions needs one
        // to dismiss on outside touches.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        return popup;
    }

    private TextView addItem(String text, View.OnClickListener onClick) {
        TextView item = new TextView(content.getContext());
        item.setText(text);
        item.setTextSize(16);
        // setPadding takes raw pixels, so 40 and 28 are not scaled by screen density;
        // setTextSize(16) is in sp.
        item.setPadding(40, 28, 40, 28);
        item.setOnClickListener(onClick);
        content.addView(item);
        return item;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Marks the place in use ("-1" the root).
     */
    public void setSelectedFolder(String cid) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View item = content.getChildAt(i);
            // The two fixed rows have no tag and are never marked. A null cid clears every mark,
            // and a row matches only when its tag is a String equal to cid.
            item.setSelected(cid != null && cid.equals(item.getTag()));
            ((TextView) item).setTextColor(item.isSelected() ? 0xff0099ff : 0xff333333);
        }
    }
}
