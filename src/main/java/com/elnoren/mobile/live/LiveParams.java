/*
 * Gson fills these fields by name from a live card's JSON, so renaming a field stops it being
 * read. Only getters exist, and equality compares the stream name and the video id.
 */
package com.elnoren.mobile.live;

/**
 * What opens a live stream or its replay (Gson, from a live card's description).
 */
public class LiveParams {
    private String streamName;
    private String vdoid;
    private String userName;
    private String liveTitle;
    private DownUrl downUrl;
    private int isYunShi;
    private int modeType;
    private long puid;

    public static class DownUrl {
        private String m3u8Url;

        public String getM3u8Url() {
            return m3u8Url;
        }
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getUserName() {
        return userName;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public DownUrl getDownUrl() {
        return downUrl;
    }

    public int getIsYunShi() {
        return isYunShi;
    }

    public int getModeType() {
        return modeType;
    }

    public long getPuid() {
        return puid;
    }

    /**
     * The same live: the same stream and video id.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LiveParams)) {
            return false;
        }
        LiveParams other = (LiveParams) o;
        // Two params are equal only when streamName is set and the same on both, and vdoid
        // matches, with two nulls counting as a match. For example, "a" with null equals "a" with
        // null, but "a" with "v1" differs from "a" with "v2".
        return streamName != null && streamName.equals(other.streamName)
                && (vdoid == null ? other.vdoid == null : vdoid.equals(other.vdoid));
    }

    @Override
    public int hashCode() {
        // Hashes only streamName, which equal objects always share, so the two differing params
        // for stream "a" above still fall into the same bucket.
        return streamName == null ? 0 : streamName.hashCode();
    }
}
