/*
 * Pairs an optional image URL with a fallback drawable id. DefaultAttachmentCard uses the URL when
 * it is non-empty and the id otherwise.
 */
package com.elnoren.mobile.group;

/**
 * The picture of an attachment: a URL to load, or else a local drawable.
 */
public class ImageSrc {
    private String url;
    private int resouceId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResouceId() {
        return resouceId;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }
}
