/*
 * Mutable holder that a loader and its parser share.
 */
package com.fanzhou.loader;

/**
 * What a loader gives: the raw reply, and the status, message and data parsed from it.
 */
public class Result {
    private String rawData;
    /**
     * 0 until a parser or loader sets it; 1 means success.
     */
    private int status;
    private String message;
    /**
     * Untyped, so the reader casts it to the class it was parsed as.
     */
    private Object data;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
