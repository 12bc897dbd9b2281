/*
 * Mutable bean for a cloud-disk file in a resource: id, name, size as a long so large files fit,
 * and objectId. The setters store values without checks.
 */
package com.elnoren.mobile.resource;

/**
 * 云盘文件在资源里的内容。
 */
public class YunPan {
    private String id;
    private String name;
    private long size;
    private String objectId;

    public YunPan() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
}
