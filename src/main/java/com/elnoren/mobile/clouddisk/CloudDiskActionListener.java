/*
 * Receives which entry of the file-source menu the user tapped.
 */
package com.elnoren.mobile.clouddisk;

/**
 * 文件菜单的选择：云盘、云盘网页、本机文件。
 */
public interface CloudDiskActionListener {
    void onOpenCloudDisk();

    void onOpenCloudWebPage();

    void onOpenFileManager();
}
