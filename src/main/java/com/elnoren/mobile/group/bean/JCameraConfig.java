/*
 * Options for the capture screen, built with the nested Builder and passed as a Serializable
 * extra. JCameraActivity.start reads only the block code and message, and opens no camera when the
 * code is non-zero.
 */
package com.elnoren.mobile.group.bean;

import java.io.Serializable;

/**
 * 拍摄页的选项：最多几张、能否录像，以及不能拍摄时的提示。
 */
public class JCameraConfig implements Serializable {
    private int maxCount;
    private boolean allowVideo;
    /**
     * Zero lets capture go ahead; any other value makes JCameraActivity.start show blockMessage as
     * a toast instead.
     */
    private int blockCode;
    private String blockMessage;

    public int getMaxCount() { return maxCount; }
    public boolean isAllowVideo() { return allowVideo; }
    public int getBlockCode() { return blockCode; }
    public String getBlockMessage() { return blockMessage; }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build still change the config
         * already handed out.
         */
        private final JCameraConfig config = new JCameraConfig();

        public Builder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public Builder setAllowVideo(boolean allowVideo) {
            config.allowVideo = allowVideo;
            return this;
        }

        public Builder setBlockCode(int blockCode) {
            config.blockCode = blockCode;
            return this;
        }

        public Builder setBlockMessage(String blockMessage) {
            config.blockMessage = blockMessage;
            return this;
        }

        public JCameraConfig build() {
            return config;
        }
    }
}
