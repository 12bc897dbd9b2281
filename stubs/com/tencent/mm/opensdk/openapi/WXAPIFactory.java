// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that cannot be had
// here. An intent from WeChat names its command in the extra "_wxapi_command_type"; the answer of
// this stand-in is unpaid (the user cancelled) unless a test's own call to setPayAnswer sets
// another one.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

    private static int payAnswer = BaseResp.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    /** For tests only: the errCode of the responses handed on from now on. */
    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }

    /**
     * The context and appId are ignored. The OpenSDK reads the response's errCode from the
     * intent's extras, but here every response gets the static payAnswer, whatever the intent
     * carries.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = payAnswer;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
