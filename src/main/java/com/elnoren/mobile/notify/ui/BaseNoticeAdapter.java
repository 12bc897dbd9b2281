/*
 * Backs a list of notices with NoticeDetailView rows. getCount and getItem read the shared notices
 * list and treat a null list as empty. getView hands each row to bindView, which reuses or creates
 * a row and fills it from the notice at that position.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeDetailView;

import java.util.List;

public class BaseNoticeAdapter extends BaseAdapter {
    protected List<NoticeInfo> notices;
    protected Context context;

    public BaseNoticeAdapter(List<NoticeInfo> notices, Context context) {
        this.notices = notices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int i) {
        return notices == null ? null : notices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return bindView(i, view);
    }

    /**
     * Casts a recycled view to NoticeDetailView, so convertView must come from this adapter. A
     * null item leaves a reused row showing its previous data.
     */
    protected View bindView(int i, View view) {
        NoticeDetailView noticeView = (NoticeDetailView) (view != null ? view :
                new NoticeDetailView(context));
        final NoticeInfo n = (NoticeInfo) getItem(i);
        if (n != null) {
            noticeView.setData(n);
        }
        return noticeView;
    }

}
