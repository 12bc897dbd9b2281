/*
 * Checks that WXPayEntryActivity turns pay responses into PayResultEvents and always finishes.
 * Each launch sets EXTRA_COMMAND_TYPE to choose the response type, and WXAPIFactory.setPayAnswer
 * chooses the error code a pay response carries. The test instance is subscribed to EventBus for
 * each test and records the success flag of every event, in arrival order.
 */
package com.elnoren.mobile.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.mobile.pay.event.PayResultEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * EventBus's default thread mode delivers events on the posting thread, so entries are already
     * present when deliver returns.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Subscribe
    public void onPayResult(PayResultEvent event) {
        results.add(event.isSuccess());
    }

    @Before
    public void setUp() {
        // register needs at least one @Subscribe method, and onPayResult is that method.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The answer is static, so it is reset to ERR_USER_CANCEL to keep the next test starting
        // from unpaid.
        WXAPIFactory.setPayAnswer(BaseResp.ERR_USER_CANCEL);
    }

    @Test
    public void payResponsesBecomeResultEventsAndTheScreenCloses() {
        // The stand-in answers unpaid until the test sets a paid answer.
        assertTrue(deliver(ConstantsAPI.COMMAND_PAY_BY_WX).isFinishing());
        WXAPIFactory.setPayAnswer(BaseResp.ERR_OK);
        assertTrue(deliver(ConstantsAPI.COMMAND_PAY_BY_WX).isFinishing());
        // The first launch had the cancel answer and the second had ERR_OK, which gives false then
        // true.
        assertEquals(2, results.size());
        assertFalse(results.get(0));
        assertTrue(results.get(1));
    }

    @Test
    public void otherResponsesOnlyCloseTheScreen() {
        WXAPIFactory.setPayAnswer(BaseResp.ERR_OK);
        // Even with ERR_OK set, command type 1 posts no event, yet the screen still closes.
        assertTrue(deliver(1).isFinishing());
        assertTrue(results.isEmpty());
    }

    private static WXPayEntryActivity deliver(int commandType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, commandType);
        // setup runs create, start and resume, so the activity has handled the response by the
        // time isFinishing is read.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }
}
