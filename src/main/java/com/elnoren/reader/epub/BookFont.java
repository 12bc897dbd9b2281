/*
 * A plain data object that Gson fills from the font server's list. Its constructor serves fonts
 * made on the device, such as the default entry. Only the download state and the local font path
 * have setters, so only they change after creation.
 */
package com.elnoren.reader.epub;

/**
 * A font of the reader's font list (from the font server): its name, sizes, preview images and
 * download link; downLoadState and fontPath are kept on the device.
 */
public class BookFont {
    public enum DownLoadState {Normal, DownLoading, Complete}

    private String name;
    private long size;
    private long fileSize;
    private String image_2x;
    private String image_3x;
    private String objectId;
    private String suffix;
    private String downloadLink;
    /**
     * transient, so Gson skips both when parsing: a parsed font starts with state 0 and a null
     * path.
     */
    private transient int downLoadState;
    private transient String fontPath;

    public BookFont() {
    }

    public BookFont(String name, String objectId, String suffix, long fileSize, String fontPath) {
        this.name = name;
        this.objectId = objectId;
        this.suffix = suffix;
        this.fileSize = fileSize;
        this.size = fileSize;
        this.fontPath = fontPath;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getImage_2x() {
        return image_2x;
    }

    public String getImage_3x() {
        return image_3x;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }
}
