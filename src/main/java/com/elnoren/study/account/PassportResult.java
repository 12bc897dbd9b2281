/*
 * Gson fills url from the answer's url key; it stays null when that key is absent.
 */
package com.elnoren.study.account;

/**
 * The SSO server's answer to an accepted account and password: the passport address that opens
 * the session (Gson model).
 */
class PassportResult {
    private String url;

    String getUrl() {
        return url;
    }
}
