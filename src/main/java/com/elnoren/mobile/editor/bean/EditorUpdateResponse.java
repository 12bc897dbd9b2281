/*
 * A read-only holder that pairs an editor page version number with its download address.
 */
package com.elnoren.mobile.editor.bean;

/**
 * 编辑器页面版本：版本号和压缩包地址。
 */
public class EditorUpdateResponse {
    private int version;
    private String downloadUrl;

    public int getVersion() { return version; }
    public String getDownloadUrl() { return downloadUrl; }
}
