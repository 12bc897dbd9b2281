/*
 * An immutable holder of one flag, true when the payment succeeded, fixed at construction.
 */
package com.elnoren.mobile.pay.event;

/**
 * The outcome of a payment, posted on EventBus.
 */
public class PayResultEvent {
    private final boolean success;

    public PayResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
