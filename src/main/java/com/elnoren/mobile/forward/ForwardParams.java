/*
 * Holds the attachments and the forward mode that ForwardHelper.forward passes to the payload
 * builder; forwardMode stays 0 unless set, and the list stays null until set.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.group.Attachment;

import java.util.List;

/**
 * 转发的选项：附件与方式（2 为不带内容）。
 */
public class ForwardParams {
    private List<Attachment> attachmentList;
    private int forwardMode;

    public ForwardParams() {
    }

    public List<Attachment> getAttachmentList() { return attachmentList; }
    public void setAttachmentList(List<Attachment> attachmentList) { this.attachmentList = attachmentList; }

    public int getForwardMode() { return forwardMode; }
    public void setForwardMode(int forwardMode) { this.forwardMode = forwardMode; }
}
