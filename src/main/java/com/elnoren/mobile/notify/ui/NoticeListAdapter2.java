/*
 * Notice list adapter whose rows are NoticeItemView widgets: the parent ShowNoticeAdapter asks
 * createNoticeView for each row, and this class binds that row's NoticeInfo and the inherited body
 * listener to it.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeItemView;

import java.util.List;

public class NoticeListAdapter2 extends ShowNoticeAdapter {
    public NoticeListAdapter2(Context context, List<TopicReply> list, OperationAuth oa) {
        super(context, list, oa);
    }

    @Override
    protected View createNoticeView(int position, View convertView) {
        // Recycled rows are reused through the cast; when the item is null the row is returned
        // without new data bound to it.
        NoticeItemView itemView = convertView == null ? new NoticeItemView(context) : (NoticeItemView) convertView;
        NoticeInfo noticeInfo = (NoticeInfo) getItem(position);
        if (noticeInfo != null) {
            itemView.setNoticeInfo(noticeInfo);
            itemView.setNoticeBodyListener(noticeBodyListener);
        }
        return itemView;
    }
}
