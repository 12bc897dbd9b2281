/*
 * Receives the upload Progress and the final Result of a Request that holds it in mHttpCallback.
 */
package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Result;

/**
 * Hears of a request on the request thread.
 */
public interface HttpCallback {
    void onThreadProgress(Progress progress);

    void onThreadResponse(Result result);
}
