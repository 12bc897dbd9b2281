/*
 * Process-wide front for the SDK's requests: it owns the RequestDispatcher and forwards every call
 * to it, so all queueing, threading and cancelling happen there.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.common.ErrorCodeHandler;

/**
 * The SDK's requests: queued (three at a time, a request whose requester id is queued or running
 * already is dropped, a message poll stands in for those queued of its type) or sent at once.
 */
public class HttpManager {
    private static HttpManager instance;

    private final RequestDispatcher dispatcher;

    /**
     * Runs once, on the first getInstance, which also sets up ErrorCodeHandler so that session
     * error codes can be broadcast.
     */
    private HttpManager(Context context) {
        ErrorCodeHandler.init(context);
        dispatcher = RequestDispatcher.getInstance(context.getApplicationContext());
    }

    public static synchronized HttpManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }

    /** Queues the request; its callback hears of it on a request thread. */
    public void execute(Request request) {
        dispatcher.execute(request);
    }

    /** Sends the request on this thread; null when it was cancelled. */
    public Result executeSync(Request request) {
        return dispatcher.executeSync(request);
    }

    public void abortRequest(String requesterId) {
        // Passes the requester id on; the dispatcher decides what happens to queued or running
        // requests with that id.
        dispatcher.abortRequest(requesterId);
    }

    /** Drops the requests still waiting. */
    public void clearQueue() {
        dispatcher.clearQueue();
    }
}
