/*
 * Last step of a log-in: maps the data member of a successful answer to an Account, hands it to
 * the manager, then tells the waiting screen. A failure ends the log-in.
 */
package com.elnoren.study.account;

import android.app.Application;

import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The user's account from an open session, {"result":true,"data":{account}}: it becomes the
 * current account, whichever way the log-in started.
 */
class LoginCallback extends JsonCallback {

    LoginCallback(Application application, DefaultAccountHandler handler, AccountManager.LoginMethod method) {
    }

    @Override
    void onResult(JsonObject json) {
        AccountManager manager = AccountManager.getInstance();
        // onAccountChanged drops the pending callback, so it is taken first.
        LoginListener listener = manager.getPendingLoginCallback();
        // Unlike the passport callbacks, this one keeps no attempt number, so any successful
        // answer is applied.
        manager.onAccountChanged(new Gson().fromJson(json.get("data"), Account.class));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    void onError(String message) {
        loginFailed(message);
    }
}
