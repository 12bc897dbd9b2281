/*
 * Bean for one picture in the image picker and preview. It holds the picture's local path and URL,
 * a token time, and upload flags. It also carries the preview options it was opened with and the
 * preview's outcome. Being Serializable, every field, including the nested config and result
 * objects, must be serializable too; PreviewConfig and PreviewResult both are. Fields start empty
 * or false and are filled through setters.
 */
package com.fanzhou.common;

import java.io.Serializable;

/**
 * 相册里的一张图。
 */
public class ImageItem implements Serializable {
    private String imagePath;
    private String imgUrl;
    private long tokenTime;
    private boolean uploadOriginal;
    private boolean fromServer;
    private PreviewConfig config;
    /**
     * Stays null until a preview reports an operation on this picture.
     */
    private PreviewResult result;

    public ImageItem() {
    }

    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }

    public long getTokenTime() { return tokenTime; }
    public void setTokenTime(long tokenTime) { this.tokenTime = tokenTime; }

    public boolean isUploadOriginal() { return uploadOriginal; }
    public void setUploadOriginal(boolean uploadOriginal) { this.uploadOriginal = uploadOriginal; }

    public boolean isFromServer() { return fromServer; }
    public void setFromServer(boolean fromServer) { this.fromServer = fromServer; }

    public PreviewConfig getConfig() { return config; }
    public void setConfig(PreviewConfig config) { this.config = config; }

    public PreviewResult getResult() { return result; }
    public void setResult(PreviewResult result) { this.result = result; }

    /**
     * 预览中对这张图的操作：opt 1 删除，2 替换；position 为它在页面中的序号。
     */
    public static class PreviewResult implements Serializable {
        /**
         * Values other than 1 and 2 carry no meaning here.
         */
        private int opt;
        private int position;
        private String url;

        /**
         * Immutable once built: there are no setters.
         */
        public PreviewResult(int opt, int position, String url) {
            this.opt = opt;
            this.position = position;
            this.url = url;
        }

        public int getOpt() { return opt; }
        public int getPosition() { return position; }
        public String getUrl() { return url; }
    }
}
