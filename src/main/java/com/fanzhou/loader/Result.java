package com.fanzhou.loader;

/**
 * What a loader fetched: the raw answer, or the message of the failure.
 */
public class Result {
    private String rawData;
    private String message;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
