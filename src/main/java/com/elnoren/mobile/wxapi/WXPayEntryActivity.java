/*
 * Receives the WeChat SDK's callback intents, turns a payment result into a PayResultEvent posted
 * on the default EventBus, and then closes itself. onCreate creates the API object with the
 * configured app id and passes it the launching intent. onNewIntent passes each later intent to
 * the same object, so it relies on onCreate having set wxApi first. The SDK then calls back
 * onResp, or onReq, which does nothing here.
 */
package com.elnoren.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.mobile.pay.event.PayResultEvent;
import com.fanzhou.AppConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that any later getIntent call returns it rather than the one
        // that first launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + ";resp.getType()=" + resp.getType());
        // Only pay responses post an event; a response of any other type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 posts success; any other code, such as a user cancel or a failure, posts
            // false.
            if (resp.errCode == 0) {
                EventBus.getDefault().post(new PayResultEvent(true));
            } else {
                EventBus.getDefault().post(new PayResultEvent(false));
            }
        }
        // Runs for every response, so the activity never stays open after a callback.
        finish();
    }
}
