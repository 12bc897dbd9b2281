/*
 * Holds a voice live's fields with getters only and no setters. Values therefore come only from
 * deserialization or reflection. It and its nested FunConfig are Serializable, so the whole object
 * can travel as an intent extra.
 */
package com.elnoren.mobile.live.voicelive;

import java.io.Serializable;

/**
 * A voice live as the live server started it: where to push, where listeners play it, its ids
 * and what may be done with the recording.
 */
public class VoiceParams implements Serializable {
    /**
     * Must be Serializable too, or writing a VoiceParams with a non-null funConfig throws
     * NotSerializableException.
     */
    public static class FunConfig implements Serializable {
        /** 1: the recording may be saved as a micro course. */
        private int funTag;

        public int getFunTag() {
            return funTag;
        }
    }

    private String liveId;
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private String pullUrl;
    private String mp4Url;
    private String courseId;
    /**
     * Null when the data has no such entry; nothing here supplies a default.
     */
    private FunConfig funConfig;

    public String getLiveId() {
        return liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getCourseId() {
        return courseId;
    }

    public FunConfig getFunConfig() {
        return funConfig;
    }
}
