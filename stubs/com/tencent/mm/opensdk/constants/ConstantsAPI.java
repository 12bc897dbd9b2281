// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), a payment service that cannot be had
// here: the constants the app reads.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    /** The type of a pay request and of its response. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
