/*
 * First answer in the password log-in. A successful body is mapped onto PassportResult and handed
 * to the manager, and a failure ends the log-in. Either one is dropped once a newer attempt has
 * begun.
 */
package com.elnoren.study.account;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The answer to an account and password: on success the session is opened with the passport
 * address; otherwise the log-in ends with the server's message.
 */
class PassportCallback extends JsonCallback {
    private final LoginDispatcher dispatcher;
    private final int attempt;

    PassportCallback(Application application, LoginDispatcher dispatcher, String account) {
        this(application, dispatcher);
    }

    PassportCallback(Application application, LoginDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // Captured once; after dispatcher.reset() the stored number no longer matches, for example
        // 5 against 6, and both handlers return without doing anything.
        this.attempt = dispatcher.current();
    }

    @Override
    void onResult(JsonObject json) {
        if (attempt == dispatcher.current()) {
            AccountManager.getInstance().onPassportResult(new Gson().fromJson(json, PassportResult.class));
        }
    }

    @Override
    void onError(String message) {
        if (attempt == dispatcher.current()) {
            loginFailed(message);
        }
    }
}
