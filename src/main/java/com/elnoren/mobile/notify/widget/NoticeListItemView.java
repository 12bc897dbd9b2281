/*
 * Uses NoticeItemView2's layout and behaviour unchanged, adding only a constructor.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * A notice row of the inbox, drafts and batch lists.
 */
public class NoticeListItemView extends NoticeItemView2 {
    public NoticeListItemView(Context context) {
        super(context);
    }
}
