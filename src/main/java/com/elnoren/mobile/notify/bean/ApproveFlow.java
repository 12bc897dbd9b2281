/*
 * A read-only holder of one approval step's name, status and time; the class exposes getters only.
 */
package com.elnoren.mobile.notify.bean;

/**
 * One step of an approval: who approves and how far it is.
 */
public class ApproveFlow {
    private String name;
    private int status;
    private long time;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }
}
