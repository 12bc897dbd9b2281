/*
 * Holds the item a forward action works on, in one of several typed slots, beside an int that
 * names its kind. It is a plain mutable bean with no Parcel support and no logic; callers set the
 * kind and fill the slot that matches it.
 */
package com.elnoren.mobile.forward;

import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

/**
 * What is forwarded: its kind (27 a reminder) and the item itself.
 */
public class SourceData {
    /**
     * Nothing here ties this code to the slot that is filled. Setting one slot neither checks nor
     * clears the others.
     */
    private int sourceType;
    private RemindBean reminder;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public RemindBean getReminder() {
        return reminder;
    }

    public void setReminder(RemindBean reminder) {
        this.reminder = reminder;
    }
    private CloudDiskFile1 cloudDiskFile;
    private Account user;
    private Attachment chatAttachment;
    private Resource resource;
    /**
     * The web resource is kept as JSON text rather than as a parsed object, so whoever reads it
     * does the parsing.
     */
    private String resWebJson;

    public SourceData() {
    }

    public CloudDiskFile1 getCloudDiskFile() { return cloudDiskFile; }
    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) { this.cloudDiskFile = cloudDiskFile; }

    public Account getUser() { return user; }
    public void setUser(Account user) { this.user = user; }

    public Attachment getChatAttachment() { return chatAttachment; }
    public void setChatAttachment(Attachment chatAttachment) { this.chatAttachment = chatAttachment; }

    public Resource getResource() { return resource; }
    public void setResource(Resource resource) { this.resource = resource; }

    public String getResWebJson() { return resWebJson; }
    public void setResWebJson(String resWebJson) { this.resWebJson = resWebJson; }
}
