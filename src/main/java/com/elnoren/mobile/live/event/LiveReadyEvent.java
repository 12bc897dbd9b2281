package com.elnoren.mobile.live.event;

/**
 * 直播即将开始。
 */
public class LiveReadyEvent {
}
