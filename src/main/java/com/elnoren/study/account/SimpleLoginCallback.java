/*
 * Middle step of the password log-in. On success it requests the user's account with a
 * LoginCallback, and on failure it ends the log-in. Answers to earlier attempts are ignored.
 */
package com.elnoren.study.account;

import android.app.Application;

import com.google.gson.JsonObject;

/**
 * The answer to the passport address: once the session is open, the user's account is fetched.
 */
class SimpleLoginCallback extends JsonCallback {
    private final Application application;
    private final LoginDispatcher dispatcher;
    private final int attempt;

    SimpleLoginCallback(Application application, LoginDispatcher dispatcher) {
        this.application = application;
        this.dispatcher = dispatcher;
        // Attempt number captured now; the account fetch starts only if no reset has happened
        // since.
        this.attempt = dispatcher.current();
    }

    @Override
    void onResult(JsonObject json) {
        if (attempt == dispatcher.current()) {
            // The account fetch is tagged as an INPUT log-in.
            new AccountApi().fetchUserLogin(new LoginCallback(application, new DefaultAccountHandler(), AccountManager.LoginMethod.INPUT));
        }
    }

    @Override
    void onError(String message) {
        if (attempt == dispatcher.current()) {
            loginFailed(message);
        }
    }
}
