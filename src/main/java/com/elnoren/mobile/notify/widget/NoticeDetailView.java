/*
 * Uses NoticeBodyView's layout and binding unchanged, adding no fields or behaviour.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * A notice shown in a list: title, sender, time, content.
 */
public class NoticeDetailView extends NoticeBodyView {
    public NoticeDetailView(Context context) {
        super(context);
    }
}
