// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that cannot be had
// here: a request WeChat hands to the app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
