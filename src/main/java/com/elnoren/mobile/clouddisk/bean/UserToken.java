/*
 * Gson-filled cloud-disk token, sent on as the "_token" parameter.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The user's cloud-disk token. (Gson)
 */
public class UserToken {
    private String _token;

    public String get_token() {
        return _token;
    }
}
