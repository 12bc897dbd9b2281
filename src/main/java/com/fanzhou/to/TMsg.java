/*
 * Envelope whose payload is in msg; result 0 means failure.
 */
package com.fanzhou.to;

/**
 * A server answer whose payload is its message: result 1 is success.
 */
public class TMsg<T> {
    private int result;
    /**
     * There is no setter, so this field is filled by Gson reflection only.
     */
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
