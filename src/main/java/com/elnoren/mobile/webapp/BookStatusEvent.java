/*
 * Carries only the book's ssid; the new state itself is not in the event.
 */
package com.elnoren.mobile.webapp;

/**
 * Posted on the default EventBus when the download state of the book {@code ssid} changes.
 */
public class BookStatusEvent {
    public String ssid;

    public BookStatusEvent(String ssid) {
        this.ssid = ssid;
    }
}
