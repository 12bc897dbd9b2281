/*
 * List adapter that draws each notice as a NoticeItemView, building one whenever the recycled view
 * is missing or of another class. Data storage and getItem come from BaseNoticeAdapter.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeItemView;

import java.util.List;

/*
消息列表的适配器;
 */
public class NoticeItemAdapter extends BaseNoticeAdapter {

    public NoticeItemAdapter(List<NoticeInfo> data, Context context) {
        super(data, context);
    }

    @Override
    protected View bindView(int position, View convertView) {
        // Only a NoticeItemView is reused, so the cast below cannot fail.
        if (convertView == null || !(convertView instanceof NoticeItemView)) {
            NoticeItemView itemView = new NoticeItemView(context);
            convertView = itemView;
        }

        NoticeInfo notice = (NoticeInfo) getItem(position);
        NoticeItemView view = (NoticeItemView) convertView;
        // A null item leaves the reused view showing whatever it was last bound to.
        if (notice != null) {
            view.setNoticeInfo(notice);
        }
        return convertView;
    }
}
