/*
 * One no-argument hook that carries no account data.
 */
package com.elnoren.study.account;

/**
 * Told once, when the next log-in succeeds.
 */
public interface AccountReadyListener {
    void onReady();
}
