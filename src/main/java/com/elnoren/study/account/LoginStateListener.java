package com.elnoren.study.account;

/**
 * A screen bound to the log-in state with {@link AccountManager#bindLoginStateListener}.
 */
public interface LoginStateListener {
}
