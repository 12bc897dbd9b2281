/*
 * A synchronized counter: reset starts a new request number and current reads it for comparison.
 */
package com.elnoren.study.account;

/**
 * Numbers the verification-code requests, so that only the answer to the latest one is told.
 */
class CaptchaListener {
    private int request;

    synchronized void reset() {
        // Example: a callback built at 3 sees 4 after one reset and stays silent.
        request++;
    }

    synchronized int current() {
        return request;
    }
}
