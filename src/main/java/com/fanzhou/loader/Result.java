package com.fanzhou.loader;

/**
 * 一次请求的结果：服务器回答的原文。
 */
public class Result {
    private String rawData;

    public String getRawData() { return rawData; }
    public void setRawData(String rawData) { this.rawData = rawData; }
}
