/*
 * One report made of a sent flag and a message text.
 */
package com.elnoren.study.account;

/**
 * Hears whether a verification code was sent.
 */
public interface LoginResultListener {
    void onResult(boolean sent, String message);
}
