/*
 * A list adapter over a replies list it is given and never copies or changes. Count and item
 * lookups go straight to that list. Each row is a padded TextView, reused when the recycled view
 * is one. The notice and auth are only stored for subclasses; the code here never reads them.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * The replies to a notice, one row each.
 */
public abstract class NoticeDetailBaseAdapter extends BaseAdapter {
    protected Context context;
    protected NoticeInfo notice;
    /**
     * Held by reference, so the owner's changes appear after notifyDataSetChanged.
     */
    protected final List<TopicReply> replies;
    protected final OperationAuth auth;

    public NoticeDetailBaseAdapter(Context context, List<TopicReply> replies, OperationAuth auth) {
        this.context = context;
        this.replies = replies;
        this.auth = auth;
    }

    public void setData(NoticeInfo notice) {
        this.notice = notice;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not stay with its reply when replies are
        // inserted or removed.
        return position;
    }

    /** A reply row; the reply is taken through {@link #getItem}, which a subclass may shift. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView; any other view is replaced with a
        // new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(32, 16, 32, 16);
        TopicReply reply = (TopicReply) getItem(position);
        view.setText(reply.getCreaterName() + "：" + reply.getContent());
        return view;
    }
}
