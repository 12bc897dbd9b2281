/*
 * Adds a mutable params string to the red packet, set after construction through setParams.
 */
package com.elnoren.mobile.chat;

/**
 * 待支付的红包：带支付参数（URL 编码）。
 */
public class RedPacketForPay extends AttRedPacket {
    private String params;

    public RedPacketForPay() {
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
