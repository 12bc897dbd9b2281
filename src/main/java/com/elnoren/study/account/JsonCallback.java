/*
 * Adapts OkHttp's Callback to the SSO server's JSON envelope. Both network outcomes go through
 * deliver, which posts to the main looper and picks onResult or onError there, so subclasses
 * always run on the main thread. A transport failure, an unreadable body and a false result all
 * end in onError, and the server's msg is preferred over the local text.
 */
package com.elnoren.study.account;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.util.ResultTask;
import com.elnoren.util.TaskRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An answer of the SSO server, {"result":true,...} or {"result":false,"msg":"..."}, handed over
 * on the main thread.
 */
abstract class JsonCallback implements Callback {

    abstract void onResult(JsonObject json);

    /**
     * @param message the server's message, or what went wrong on the way
     */
    abstract void onError(String message);

    @Override
    public void onFailure(Call call, IOException e) {
        // String.valueOf turns a null exception message into the text "null" instead of throwing.
        deliver(null, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, final Response response) {
        // Parsing runs inside TaskRunner, so a null body, non-JSON text or a non-object answer
        // gives null instead of throwing on OkHttp's thread.
        JsonObject json = TaskRunner.execute(null, new ResultTask<JsonObject>() {
            @Override
            public JsonObject run() throws Throwable {
                return JsonParser.parseString(response.body().string()).getAsJsonObject();
            }
        });
        // The status text is only the fallback: a 500 with an HTML page gives onError("HTTP 500"),
        // and {"result":false} without msg on a 200 gives "HTTP 200".
        deliver(json, "HTTP " + response.code());
    }

    private void deliver(final JsonObject json, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing result key counts as failure, the same as result false.
                if (json != null && json.has("result") && json.get("result").getAsBoolean()) {
                    onResult(json);
                } else {
                    onError(json != null && json.has("msg") ? json.get("msg").getAsString() : error);
                }
            }
        });
    }

    /**
     * Ends the running log-in and tells the screen that started it why.
     */
    static void loginFailed(String message) {
        AccountManager manager = AccountManager.getInstance();
        // The flag is cleared before the listener runs, so code in onFailure already sees no
        // log-in in progress.
        manager.setLoggingIn(false);
        LoginListener listener = manager.getPendingLoginCallback();
        if (listener != null) {
            listener.onFailure(message);
        }
    }
}
