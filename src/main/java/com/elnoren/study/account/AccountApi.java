/*
 * Wraps the SSO log-in requests: form posts go to a path under the fixed SSO base, while GET calls
 * take full addresses, some given by the caller. Every request runs asynchronously on a client
 * newly built from HttpClientFactory, and the passed OkHttp Callback handles the response.
 */
package com.elnoren.study.account;

import com.elnoren.network.HttpClientFactory;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SSO server's log-in calls; each answer goes to its callback on the main thread.
 */
class AccountApi {
    static final String SSO = "https://sso.study.example/";

    /**
     * @param code the module: 1 library, 2 fanya
     */
    void loginWithCode(String account, String secret, int code, PassportCallback callback) {
        post("sso/login", new FormBody.Builder()
                .add("uname", account)
                .add("password", secret)
                .add("type", String.valueOf(code))
                .build(), callback);
    }

    /**
     * HttpUrl percent-encodes the account in the query; it throws if the address it builds is
     * invalid.
     */
    void requestCaptcha(String account, CaptchaCallback callback) {
        get(HttpUrl.get(SSO + "sso/captcha").newBuilder().addQueryParameter("uname", account).build().toString(), callback);
    }

    void loginFanya(Map<String, String> params, PassportCallback callback) {
        // Every map entry becomes a form field, in the map's iteration order.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        post("sso/login", form.build(), callback);
    }

    /**
     * The account of the session that the SSO cookies hold.
     */
    void fetchUserLogin(JsonCallback callback) {
        get(SSO + "sso/user", callback);
    }

    /**
     * Requests the caller's full address as it is; the SSO base is not added.
     */
    void loginByTicket(String url, LoginCallback callback) {
        get(url, callback);
    }

    void loginWithUrl(String url, SimpleLoginCallback callback) {
        get(url, callback);
    }

    private void get(String url, Callback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    private void post(String path, RequestBody body, Callback callback) {
        enqueue(new Request.Builder().url(SSO + path).post(body).build(), callback);
    }

    /**
     * Builds a client for each call, then enqueues the request without blocking the caller.
     */
    private void enqueue(Request request, Callback callback) {
        HttpClientFactory.createDefaultClient().build().newCall(request).enqueue(callback);
    }
}
