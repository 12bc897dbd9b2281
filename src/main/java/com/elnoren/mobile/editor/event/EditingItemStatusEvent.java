/*
 * An EventBus message that pairs a reported cursor style with the context of the WebView that
 * reported it.
 */
package com.elnoren.mobile.editor.event;

import android.content.Context;

import com.elnoren.mobile.editor.bean.EditingItemStatus;

/**
 * 页面报告了光标处的样式；context 是编辑器 WebView 的。
 */
public class EditingItemStatusEvent {
    private final Context context;
    private final EditingItemStatus status;

    public EditingItemStatusEvent(Context context, EditingItemStatus status) {
        this.context = context;
        this.status = status;
    }

    public Context getContext() { return context; }
    public EditingItemStatus getStatus() { return status; }
}
