/*
 * Immutable event. The success flag is wrapped in a PunchStatus even while punching is true.
 */
package com.elnoren.mobile.wifi;

/**
 * 静默签到的事件：开始签到时 punching 为 true；结束时为 false，并带上签到结果。
 */
public class PunchEvent {
	private final boolean punching;
	private final PunchStatus status;

	public PunchEvent(boolean punching, boolean success) {
		this.punching = punching;
		this.status = new PunchStatus(success);
	}

	public boolean isPunching() {
		return punching;
	}

	public PunchStatus getStatus() {
		return status;
	}
}
