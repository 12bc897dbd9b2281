/*
 * Callbacks that the editor page triggers through EditorWebBridge.PageInterface; all of them
 * except getLiveStatus are delivered on the main thread through the bridge's handler.
 */
package com.elnoren.mobile.editor.footer;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LiveStatus;

import java.util.List;

/**
 * 编辑器页面对应用的调用（经 EditorWebBridge 的 "editorApp" 接口到来）。
 */
public interface EditorJsInterface {
    void checkContent();

    void setPanelHeight(int height);

    void finishEditing();

    void showImages(List<String> images, int index);

    void showToast(String message);

    void setLoading(boolean visible);

    void setEditable(boolean enable);

    void removeAttachment(Attachment attachment);

    void setAttachmentUrl(Attachment attachment, String text);

    void openAttachmentPicker();

    /**
     * Called directly on the WebView's JavaScript bridge thread, not the main thread, because the
     * page receives the returned value.
     */
    LiveStatus getLiveStatus(Attachment attachment);

    void refreshContent();

    void showMessage(String title, String message);
}
