/*
 * Generic envelope parsed from server replies; result is 0 until set, meaning failure.
 */
package com.fanzhou.to;

/**
 * The server's answer envelope: {"result":1|0,"errorMsg":"...","data":...}.
 */
public class TData<T> {
    private int result;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
    /**
     * Not part of the envelope that DataLoaderTask.parse reads; it is filled only when Gson maps a
     * "msg" field.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
