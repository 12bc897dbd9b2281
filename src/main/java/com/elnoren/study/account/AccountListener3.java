/*
 * Gives every AccountListener hook an empty body, so a subclass overrides only the events it cares
 * about and ignores the rest.
 */
package com.elnoren.study.account;

/**
 * An {@link AccountListener} that overrides only what it needs.
 */
public abstract class AccountListener3 implements AccountListener {
    @Override
    public void onLogin() {
    }

    @Override
    public void onBeforeLogout() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAccountChanged() {
    }
}
