/*
 * Mutable bean of an invite-code check reply: result and msg, a data payload, and a separate
 * errorCode and errorMsg pair. Every field has a getter and a setter, so a parser can fill it
 * field by field. Ints default to 0 and strings to null when never set.
 */
package com.elnoren.mobile.study.home;

/**
 * The server's answer to switching to an invite code, as {@link InviteCodeResultParser} reads it.
 */
public class InviteCodeResult {
    private int result;
    private String msg;
    private InviteCodeResultData data;
    private int errorCode;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public InviteCodeResultData getData() {
        return data;
    }

    public void setData(InviteCodeResultData data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
