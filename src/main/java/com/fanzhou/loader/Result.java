package com.fanzhou.loader;

/**
 * The outcome of one request: status 1 is success, rawData the answer's text, data what a parser
 * made of it, message the server's words.
 */
public class Result {
    private int status;
    private Object data;
    private String rawData;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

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
