/*
 * Callback contract for an editor host: it receives attachments, content edits, panel and toolbar
 * changes, and send or cancel actions, and answers live-status queries through getLiveStatus, its
 * only method that returns a value.
 */
package com.elnoren.mobile.editor.footer;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LiveStatus;

import java.util.List;

public interface EditorCallback {
    void onAttachment(Attachment attachment, String paths);
    LiveStatus getLiveStatus(Attachment attachment);
    void onEditorReady();

    void onPanelStateChanged(int option);
    void onAttachmentClick(Attachment attachment);
    void onContentChanged(String oldHtml, String newHtml);

    void onActivitiesFlow(List<String> activitiesFlowJson, int option);
    void onImageCard(String imgUrlCard);
    void onSend();
    void onCancel();
    void onToolbarExpand(boolean expand);
    void onPanelExpand(boolean expand);
}
