package com.elnoren.mobile.live.event;

/**
 * Posted on EventBus when a voice live starts pushing.
 */
public class PushStartEvent {
}
