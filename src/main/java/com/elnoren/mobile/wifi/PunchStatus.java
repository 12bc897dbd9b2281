/*
 * Immutable holder of one success flag for a punch result.
 */
package com.elnoren.mobile.wifi;

/***
 * 签到状态：成功/失败
 */
public class PunchStatus {
    private boolean success;

    public PunchStatus(boolean isSuccess) {
        this.success = isSuccess;
    }

    public boolean isSuccess() {
        return success;
    }
}
