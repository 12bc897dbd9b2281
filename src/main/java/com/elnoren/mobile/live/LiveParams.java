package com.elnoren.mobile.live;

/**
 * 直播参数：流名与视频 id。
 */
public class LiveParams {
    private String streamName;
    private String vdoid;

    public String getStreamName() { return streamName; }
    public String getVdoid() { return vdoid; }
}
