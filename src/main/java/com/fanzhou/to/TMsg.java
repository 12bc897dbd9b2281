package com.fanzhou.to;

/**
 * A server answer {"result": 1 for success, "msg": the payload, "errorMsg": why it failed}.
 */
public class TMsg<T> {
    private int result;
    private T msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
