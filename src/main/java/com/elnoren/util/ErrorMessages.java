/*
 * Maps a failure to one of two string resources. Any IOException, including a subclass such as
 * SocketTimeoutException, gets the network text; anything else, including null, gets the generic
 * text.
 */
package com.elnoren.util;

import android.content.Context;

import com.elnoren.mobile.R;

import java.io.IOException;

/**
 * Words a request's failure for the user.
 */
public class ErrorMessages {
    private ErrorMessages() {
    }

    public static String getMessage(Context context, Throwable throwable) {
        if (throwable instanceof IOException) {
            return context.getString(R.string.error_network);
        }
        return context.getString(R.string.error_request_failed);
    }
}
