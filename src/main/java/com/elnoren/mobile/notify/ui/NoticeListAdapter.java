/*
 * Adapter for one list that mixes Folders and NoticeInfo items, choosing the row kind from each
 * item's runtime class. The items list is the caller's own reference, so it decides count and
 * order. The folders and notices lists hold the current selection, matched by id, not the
 * displayed items. When choice mode is on, each row's checkbox is ticked if its id appears in the
 * matching selection list. The from value is handed to notice rows and, when it equals
 * FROM_NOTICE_ONLY, hides the folder checkboxes.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.FolderItemView;
import com.elnoren.mobile.notify.widget.NoticeListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * it is the base adapter of folder and notice list
 *
 */
public class NoticeListAdapter extends BaseAdapter {

    private boolean folderSelectable = false; // 是否允许选择文件夹
    private boolean noticeSelectable = false; // 是否允许选择消息

    private Context context;
    private FolderItemView.FolderItemListener folderItemListener;
    private NoticeListItemView.ItemActionListener deleteItemListener;

    /**
     * is it in choice model
     */
    private boolean choiceModel = false;
    /**
     * The constructor replaces this default with the caller's list, and getCount and getItem read
     * that list directly.
     */
    private List<Parcelable> items = new ArrayList<Parcelable>();
    /**
     * The selected folders and notices are matched by id in isFolderChecked and isNoticeChecked; a
     * null list means nothing is checked.
     */
    private List<Folders> folders = new ArrayList<Folders>();
    private List<NoticeInfo> notices = new ArrayList<NoticeInfo>();
    /**
     * Besides hiding folder checkboxes in bindFolder, this value is passed to every
     * NoticeListItemView.
     */
    private int from;

    public NoticeListAdapter(Context context, List<Parcelable> items) {
        this.context = context;
        this.items = items;
    }

    public List<Folders> getFolders() {
        return this.folders;
    }

    /**
     * Stores the given reference without copying, so later changes to the list show up on the next
     * redraw.
     */
    public void setFolders(List<Folders> folders) {
        this.folders = folders;
    }

    public List<NoticeInfo> getNotices() {
        return this.notices;
    }

    public void setNotices(List<NoticeInfo> notices) {
        this.notices = notices;
    }

    public void setFrom(int fm) {
        this.from = fm;
    }

    public enum ItemType {
        TYPE_FOLDER, TYPE_NOTICE
    }

    public void setFolderSelectable(boolean seletable) {
        this.folderSelectable = seletable;
    }

    public void setNoticeSelectable(boolean selectable) {
        this.noticeSelectable = selectable;
    }

    /**
     * 启用多选功能
     *
     * @param model
     */
    public void setChoiceModel(boolean model) {
        this.choiceModel = model;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An item that is neither Folders nor NoticeInfo gets type -1; neither branch runs, and
        // convertView comes back unchanged, even if it is null.
        Object item = getItem(position);
        View view = convertView;
        int itemType = getItemViewType(position);
        if (itemType == ItemType.TYPE_FOLDER.ordinal()) {
            // Any non-null recycled view is cast to FolderItemView. This relies on the list
            // recycling views by getItemViewType, so a folder row only gets a folder view back.
            if (view == null) {
                FolderItemView folderView = new FolderItemView(context);
                view = folderView;
            }
            bindFolder((FolderItemView) view, (Folders) item);
        } else if (itemType == ItemType.TYPE_NOTICE.ordinal()) {
            if (view == null || (!(view instanceof NoticeListItemView))) {
                NoticeListItemView noticeView = new NoticeListItemView(context);
                view = noticeView;
            }
            bindNotice((NoticeListItemView) view, (NoticeInfo) item);
        }
        return view;
    }

    private void bindFolder(FolderItemView view, Folders folder) {

        // The checkbox shows only in choice mode and when from differs from FROM_NOTICE_ONLY;
        // otherwise it is removed from the layout.
        if (choiceModel && (from != Constants.FROM_NOTICE_ONLY)) //是否显示复选框
        {
            view.checkBox.setVisibility(View.VISIBLE);
            boolean checked = isFolderChecked(folder);
            view.checkBox.setChecked(checked);
        } else {
            view.checkBox.setVisibility(View.GONE);
        }

        view.setFolder(folder, choiceModel);
        view.setNoticeFolderItemListener(folderItemListener);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof NoticeInfo) {
            return ItemType.TYPE_NOTICE.ordinal();
        } else if (item instanceof Folders) {
            return ItemType.TYPE_FOLDER.ordinal();
        }
        // Neither known class matches, so no ItemType ordinal applies.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, whose ordinals 0 and 1 are the only non-negative values getItemViewType
        // returns.
        return ItemType.values().length;
    }

    /**
     * bind data to noticeView
     *
     * @param view
     * @param notice
     */
    private void bindNotice(NoticeListItemView view, NoticeInfo notice) {
        view.setChoiceModel(choiceModel);
        view.setFrom(from);
        view.setNoticeInfo(notice);
        view.setDeleteItemListener(deleteItemListener);

        // Outside choice mode the selectedBox state is not touched here.
        if (choiceModel) {
            boolean checked = isNoticeChecked(notice);
            if (checked) {
                view.selectedBox.setChecked(true);
            } else {
                view.selectedBox.setChecked(false);
            }
        }
    }

    public void setDeleteItemListener(NoticeListItemView.ItemActionListener l) {
        this.deleteItemListener = l;
    }

    public void setFolderItemListener(FolderItemView.FolderItemListener l) {
        this.folderItemListener = l;
    }

    /**
     * 检查是否被选中
     *
     * @param n
     * @return
     */
    private boolean isNoticeChecked(NoticeInfo n) {
        // A linear scan by id, so a different object with the same id still counts as checked. The
        // cost grows with the selection size on every bind.
        if (notices == null)
            return false;
        for (NoticeInfo in : notices) {
            if (in.getId() == n.getId())
                return true;
        }
        return false;
    }

    private boolean isFolderChecked(Folders f) {
        // Same id match as isNoticeChecked, applied to the selected folders.
        if (folders == null)
            return false;
        for (Folders fi : folders) {
            if (fi.getId() == f.getId())
                return true;
        }
        return false;
    }

}
