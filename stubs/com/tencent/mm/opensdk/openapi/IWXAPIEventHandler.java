// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that cannot be had
// here: what receives the requests and responses of an intent from WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
