/*
 * Turns the SSO server's answer to a verification-code request into a sent or not-sent report, and
 * drops it when a newer request has started.
 */
package com.elnoren.study.account;

import android.app.Application;

import com.google.gson.JsonObject;

/**
 * Tells the waiting screen whether the verification code was sent.
 */
class CaptchaCallback extends JsonCallback {
    private final CaptchaListener requests;
    private final int request;

    CaptchaCallback(Application application, CaptchaListener requests) {
        this.requests = requests;
        // The request number is captured now; tell compares it again when the answer arrives, so a
        // reset in between silences this answer.
        this.request = requests.current();
    }

    @Override
    void onResult(JsonObject json) {
        tell(true, json.has("msg") ? json.get("msg").getAsString() : "");
    }

    @Override
    void onError(String message) {
        tell(false, message);
    }

    private void tell(boolean sent, String message) {
        // The listener is looked up when the answer is delivered, not when the callback is built,
        // and nothing is told when no listener is waiting.
        LoginResultListener listener = AccountManager.getInstance().getPendingListener();
        if (request == requests.current() && listener != null) {
            listener.onResult(sent, message);
        }
    }
}
