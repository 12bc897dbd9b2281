/*
 * Gson-filled answer of a save call: whether it succeeded, plus a message.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The answer of a save or share call. (Gson)
 */
public class CloudBaseResponse {
    private boolean result;
    private String msg;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
