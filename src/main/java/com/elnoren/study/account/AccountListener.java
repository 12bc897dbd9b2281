/*
 * Four no-argument hooks; implementers get no data and read the account state themselves.
 */
package com.elnoren.study.account;

/**
 * Told of log-ins and log-outs while its lifecycle owner lives.
 */
public interface AccountListener {
    void onLogin();

    void onBeforeLogout();

    void onLogout();

    /**
     * The logged-in account was replaced by another one.
     */
    void onAccountChanged();
}
