/*
 * Extends NoticeItemView2 and adds one field, a NoticeBodyListener the caller stores through
 * setNoticeBodyListener.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * A notice row inside a notice's page (its sub-notices).
 */
public class NoticeItemView extends NoticeItemView2 {
    private NoticeBodyView.NoticeBodyListener noticeBodyListener;

    public NoticeItemView(Context context) {
        super(context);
    }

    public void setNoticeBodyListener(NoticeBodyView.NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }
}
