/*
 * Inflates a folder row and binds one folder to it, showing name, counts and a pin label that
 * follows the folder's top flag. Every button and checkbox tap goes to one onClick, which drops it
 * when no listener is set or when CommonUtils reports a fast repeat. In choice mode only the
 * checkbox reaches the listener; pin, edit and delete are ignored. setFolder must run before taps
 * are handled, since onClick reads the bound folder.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;

/**
 * A folder row of the inbox: name, counts, and past its right edge the swipe buttons pin/unpin,
 * edit and delete.
 */
public class FolderItemView extends LinearLayout implements View.OnClickListener {
    public interface FolderItemListener {
        void onStickFolder(Folders folder);

        void onUnstickFolder(Folders folder);

        void onEditFolder(Folders folder);

        void onDeleteFolder(Folders folder);

        void onFolderSelected(Folders folder);
    }

    /**
     * Public, so callers reach its checked state directly; its taps report through
     * onFolderSelected.
     */
    public CheckBox checkBox;
    private final TextView nameView, countView, stickView, editView, deleteView;
    private Folders folder;
    private boolean choiceModel;
    private FolderItemListener listener;

    public FolderItemView(Context context) {
        super(context);
        inflate(context, R.layout.item_notice_folder, this);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        nameView = (TextView) findViewById(R.id.tvName);
        countView = (TextView) findViewById(R.id.tv_num_count);
        stickView = (TextView) findViewById(R.id.tvStick);
        editView = (TextView) findViewById(R.id.tvEdit);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        stickView.setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }

    public void setFolder(Folders folder, boolean choiceModel) {
        this.folder = folder;
        this.choiceModel = choiceModel;
        nameView.setText(folder.getFolderName());
        // With unread mail it shows unread/total, e.g. 3 unread of 10 gives 3/10; with none it
        // shows only the total, e.g. 10.
        countView.setText(folder.getNoReadCount() > 0
                ? folder.getNoReadCount() + "/" + folder.getNoticeCount() : "" + folder.getNoticeCount());
        stickView.setText(folder.getTop() == 1 ? R.string.grouplist_Unpin : R.string.grouplist_Top);
        // Resets horizontal scroll so a reused row does not stay shifted onto its buttons.
        scrollTo(0, 0);
    }

    public void setNoticeFolderItemListener(FolderItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null || CommonUtils.isFastClick()) {
            return;
        }
        // The checkbox is tested before choiceModel, so selection still works in choice mode while
        // the other buttons return early.
        if (v == checkBox) {
            listener.onFolderSelected(folder);
        } else if (choiceModel) {
            return;
        } else if (v == stickView) {
            if (folder.getTop() == 1) {
                listener.onUnstickFolder(folder);
            } else {
                listener.onStickFolder(folder);
            }
        } else if (v == editView) {
            listener.onEditFolder(folder);
        } else if (v == deleteView) {
            listener.onDeleteFolder(folder);
        }
    }
}
