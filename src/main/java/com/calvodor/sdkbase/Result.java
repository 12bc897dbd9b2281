/*
 * Plain carrier of one request's outcome, built by the HTTP layer and handed to the request's
 * callback.
 */
package com.calvodor.sdkbase;

import org.json.JSONObject;

/**
 * The outcome of a request: code 0 ok, 1 error, 2 protocol error, 3 unreadable answer, 4 not
 * found, 5 timeout, else the server's code; {@code values} is the server's JSON answer.
 */
public class Result {
    public int type;
    public String requesterId;
    public int arg0;
    public int arg1;
    public Object obj;
    public JSONObject values;
    /**
     * Starts at 0, which reads as ok, until setResultCode is called.
     */
    private int resultCode;

    public Result(int type) {
        this.type = type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
