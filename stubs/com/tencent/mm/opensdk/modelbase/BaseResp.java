// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that cannot be had
// here: a response WeChat hands to the app; errCode 0 is success.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /**
     * The OpenSDK keeps these codes in the nested interface BaseResp.ErrCode; this stub puts them
     * on BaseResp itself.
     */
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public abstract int getType();
}
