/*
 * A synchronized attempt counter; callbacks capture current when they are built and act only while
 * it is unchanged.
 */
package com.elnoren.study.account;

/**
 * Numbers the log-in attempts, so that the answers of an earlier attempt are dropped.
 */
class LoginDispatcher {
    private int attempt;

    synchronized void reset() {
        attempt++;
    }

    synchronized int current() {
        return attempt;
    }
}
