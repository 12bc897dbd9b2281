/*
 * Folder content bean holding a numeric cfid and a display name; Resource.getContents fills it
 * from a folder resource's JSON content.
 */
package com.elnoren.mobile.resource;

/**
 * 资源文件夹。
 */
public class FolderInfo {
    private long cfid;
    private String folderName;

    public FolderInfo() {
    }

    public long getCfid() { return cfid; }
    public void setCfid(long cfid) { this.cfid = cfid; }

    public String getFolderName() { return folderName; }
    public void setFolderName(String folderName) { this.folderName = folderName; }
}
