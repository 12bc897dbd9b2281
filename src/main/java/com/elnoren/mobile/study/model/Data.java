/*
 * Reply envelope in which result 1 means success. A message can come in msg or in errorMsg, and
 * setData lets a caller replace the payload.
 */
package com.elnoren.mobile.study.model;

/**
 * The study servers' reply envelope: "result" 1 for success, with "msg" or "errorMsg" and "data".
 */
public class Data<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
