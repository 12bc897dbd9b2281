/*
 * Supplies the cells of one page of the attachment panel grid from a list of AttachmentItem, each
 * cell a centred TextView with its icon drawn above its title.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.chat.AttachmentItem;

import java.util.List;

/**
 * 附件面板一页的格子：图标在上，标题在下。
 */
public class OperationGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<AttachmentItem> items;

    /**
     * The items list is stored by reference, so the caller's list is what the grid reads.
     */
    public OperationGridAdapter(Context context, int mode, List<AttachmentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused only when it is a TextView; otherwise a new one is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        AttachmentItem item = items.get(position);
        view.setGravity(Gravity.CENTER);
        view.setText(item.getType());
        // The icon goes in the top drawable slot so it sits above the text; 0 leaves the other
        // three sides empty.
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
        return view;
    }
}
