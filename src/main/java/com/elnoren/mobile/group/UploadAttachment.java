/*
 * Plain mutable bean with no logic. The attachment type is stored apart from the attachment
 * object, and this class does not keep the two in step.
 */
package com.elnoren.mobile.group;

/**
 * 一个待上传的附件：所属内容的 id、来源、类型和上传状态（0 进行中，1 完成）。
 */
public class UploadAttachment {
    private Attachment attachment;
    private String id;
    private int from;
    private int attachmentType;
    /**
     * The upload state is an int whose default is 0, so a fresh object starts as in progress under
     * the codes above.
     */
    private int isUploaded;

    public Attachment getAttachment() { return attachment; }
    public void setAttachment(Attachment attachment) { this.attachment = attachment; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
    public int getAttachmentType() { return attachmentType; }
    public void setAttachmentType(int attachmentType) { this.attachmentType = attachmentType; }
    public int getIsUploaded() { return isUploaded; }
    public void setIsUploaded(int isUploaded) { this.isUploaded = isUploaded; }
}
