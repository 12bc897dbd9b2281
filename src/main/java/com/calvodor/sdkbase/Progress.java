/*
 * Immutable report: each one is a new object whose fields are fixed at construction, so it can be
 * handed to another thread without copying.
 */
package com.calvodor.sdkbase;

/**
 * How far an upload has gone, in percent.
 */
public class Progress {
    public final int type;
    public final String requesterId;
    public final int value;

    public Progress(int type, String requesterId, int value) {
        this.type = type;
        this.requesterId = requesterId;
        this.value = value;
    }
}
