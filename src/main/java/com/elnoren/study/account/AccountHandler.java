/*
 * One no-argument hook; implementers must read the new account themselves.
 */
package com.elnoren.study.account;

/**
 * Told when the stored account was changed by {@link AccountManager#updateAccount}.
 */
public interface AccountHandler {
    void onAccountUpdated();
}
