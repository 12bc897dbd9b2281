/*
 * Reuses NoticeBodyView's title, sender, content and photo layout without additions.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * A notice shown in a list: title, sender, time, content.
 */
public class NoticeReplyItemView extends NoticeBodyView {
    public NoticeReplyItemView(Context context) {
        super(context);
    }
}
