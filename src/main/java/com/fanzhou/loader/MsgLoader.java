/*
 * Async loader that fetches "apiUrl" on every start and reads the answer as a TMsg of the given
 * type. Failures and empty answers come back as a TMsg with result 0 and an errorMsg, never as
 * null.
 */
package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.util.UserAgentHolder;
import com.fanzhou.to.TMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Fetches the address in the argument "apiUrl" (GET) and reads the answer as a {@link TMsg} whose
 * payload is a {@code T}; a failed fetch gives result 0 with the reason in errorMsg.
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {
    private final Bundle args;
    private final Class<T> type;

    /**
     * @param list unused here: the payload is always one {@code T}
     */
    public MsgLoader(Context context, Bundle args, Class<T> type, boolean list) {
        super(context);
        this.args = args;
        this.type = type;
    }

    @Override
    protected void onStartLoading() {
        // No caching: every start fetches again.
        forceLoad();
    }

    @Override
    public TMsg<T> loadInBackground() {
        try {
            // The TMsg<T> type is built at runtime because T is erased; Gson returns null for an
            // empty body, which leads to "empty answer".
            TMsg<T> msg = new Gson().fromJson(UserAgentHolder.getString(args.getString("apiUrl")),
                    TypeToken.getParameterized(TMsg.class, type).getType());
            if (msg != null) {
                return msg;
            }
        } catch (Exception e) {
            // result stays 0, so the caller sees a failure.
            TMsg<T> failed = new TMsg<>();
            failed.setErrorMsg(e.getMessage());
            return failed;
        }
        TMsg<T> empty = new TMsg<>();
        empty.setErrorMsg("empty answer");
        return empty;
    }
}
