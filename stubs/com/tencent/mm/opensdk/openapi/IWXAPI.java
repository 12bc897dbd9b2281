// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that cannot be had
// here: the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

/**
 * This stub has only handleIntent; the OpenSDK interface also has registerApp, sendReq and
 * isWXAppInstalled.
 */
public interface IWXAPI {
    /**
     * Reads the response an intent from WeChat carries and hands it to {@code handler}.
     *
     * @return false when the intent carries none
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
